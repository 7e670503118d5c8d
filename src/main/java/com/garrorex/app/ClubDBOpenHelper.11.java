package com.garrorex.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.App;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class ClubDBOpenHelper extends SQLiteOpenHelper {
    private SQLiteDatabase mDb;
    /**
     * Looks up one home page entry for a control type, section, brand, version, parent, alternate
     * and status. When mDb is null, nothing matches, or every row throws while being mapped, the
     * result is a freshly constructed HomePageParameter, so callers always get a non-null object.
     */
    public HomePageParameter getHomePageParameter ( String controlType,
                                                   int sectionId,
                                                   int brandId,
                                                   int versionId,
                                                   int parentId,
                                                   int alternate, int status) {
        ArrayList homePageParm = new ArrayList();
        try {

            // the control type is bound as a query argument
            String sql = "SELECT i.ControlType, ip.Row, ip.Col, ip.Alternate, p.IconName, p.TextLine1, " +
                "p.TextLine1Color, p.TextLine2, p.TextLine2Color, p.BorderColor, " +
                "p.IconColor, p.BackgroundColor, p.WebLinkId, "+
                "ip.ItemId, ip.ParentId, ip.ItemParmId ," +
                "ip.ParmId, p.AllowedForService, ip.ImageId, p.Data " +
                "from HomePage_Item i " +
                "join HomePage_ItemParm ip on ip.ItemId = i.ItemId " +
                "join HomePage_Parm p on p.ParmId = ip.ParmId " +
                "join HomePage_Version v on v.VersionId = ip.VersionId " +
                "where ip.ParentId = " + parentId + "  " +
                "and ip.SectionId = " + sectionId + " " +
                "and ip.Alternate = " + alternate + " " +
                "and ip.BrandId in (0, " + brandId + ") " +
                "and (v.StartVariantId <= " + versionId + " and v.EndVariantId >= " + versionId + " and v.Platform = 'android') " +
                "and ip.Platform in ('', 'android') " +
                "and ip.Status = " + status + " " +
                "and i.ControlType = ? " +
                "Order by ip.Row, ip.Col, ip.Alternate";


            if (mDb != null) {
                Cursor cursor = mDb.rawQuery(sql, new String[]{controlType});
                if (cursor != null) {
                    // On an empty result, moveToFirst() leaves the cursor after the last row, so
                    // the loop body never runs.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        try {
                            HomePageParameter item = new HomePageParameter();
                            item.sectionId = sectionId;
                            item.controlType = cursor.getString(0);
                            item.row = cursor.getInt(1);
                            item.col = cursor.getInt(2);
                            item.alternate = cursor.getInt(3);
                            String temp = cursor.getString(4);
                            // Null and empty text both become "", so callers never see null in the
                            // icon name or text lines.
                            if (temp != null && !temp.isEmpty()) {
                                item.iconName = temp;
                            } else {
                                item.iconName = "";
                            }

                            temp = cursor.getString(5);
                            if (temp != null && !temp.isEmpty()) {
                                item.textLine1 = temp;
                            } else {
                                item.textLine1 = "";
                            }

                            temp = cursor.getString(6);
                            if (temp != null && !temp.isEmpty()) {
                                // Color columns are stored without a leading '#', and it is added
                                // here, so "FF0000" becomes "#FF0000". An empty or null color
                                // becomes "", meaning no color is set.
                                item.text1Color = "#" + temp;
                            } else {
                                item.text1Color = "";
                            }

                            temp = cursor.getString(7);
                            if (temp != null && !temp.isEmpty()) {
                                item.textLine2 = temp;
                            } else {
                                item.textLine2 = "";
                            }

                            temp = cursor.getString(8);
                            if (temp != null && !temp.isEmpty()) {
                                item.text2Color = "#" + temp;
                            } else {
                                item.text2Color = "";
                            }

                            temp = cursor.getString(9);
                            if (temp != null && !temp.isEmpty()) {
                                item.borderColor = "#" + temp;
                            } else {
                                // Border and icon colors never end up empty. A missing value falls
                                // back to the fixed "#606060", unlike the text and background
                                // colors.
                                item.borderColor = "#606060";
                            }

                            temp = cursor.getString(10);
                            if (temp != null && !temp.isEmpty()) {
                                item.iconColor = "#" + temp;
                            } else {
                                item.iconColor = "#606060";
                            }

                            temp = cursor.getString(11);
                            if (temp != null && !temp.isEmpty()) {
                                item.backgroundColor = "#" + temp;
                            } else {
                                item.backgroundColor = "";
                            }
                            String cstemp;
                            // WebLinkId is read as text, and a missing link becomes "" rather than
                            // null.
                            if (cursor.getString(12) == null) {
                                cstemp = "";
                            } else {
                                cstemp = cursor.getString(12);
                            }
                            item.urlId = cstemp;
                            item.itemId = cursor.getInt(13);
                            item.parentId = cursor.getInt(14);
                            item.itemParmId = cursor.getInt(15);
                            item.paramId = cursor.getInt(16);
                            // allowedForService and data are copied exactly as stored, so they can
                            // be null. The text fields above are normalized to "" instead.
                            item.allowedForService = cursor.getString(17);
                            item.imageId = cursor.getInt(18);
                            item.data = cursor.getString(19);
                            // Only the first row that maps without an exception is returned, so
                            // the Row, Col, Alternate ordering decides which row wins. Rows after
                            // it are never read.
                            return  item;
                        } catch (Exception ex1) {
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }


        } catch (Exception ex) {

        }
        return new HomePageParameter();
    }
    /**
     * Returns every entry linked through HomePage_SectionItems for the section, brand, version and
     * parent, with Status fixed at 0. Alternate and ControlType are not filtered, so every
     * alternate of every control is included. Rows that throw are skipped, and an exception from
     * the query returns the rows gathered so far.
     */
    public ArrayList<HomePageParameter> getSectionChoices ( int sectionId,

                                                           int brandId,
                                                           int versionId,
                                                           int parentId) {
        ArrayList homePageParm = new ArrayList();

        try {

            String sql = "SELECT i.ControlType, ip.Row, ip.Col, ip.Alternate, p.IconName, p.TextLine1, " +
                "p.TextLine1Color, p.TextLine2, p.TextLine2Color, p.BorderColor, " +
                "p.IconColor, p.BackgroundColor, p.WebLinkId, "+
                "ip.ItemId, ip.ParentId, ip.ItemParmId,ip.ParmId, p.AllowedForService, ip.ImageId, p.Data " +
                "from HomePage_SectionItems si " +
                "join HomePage_ItemParm ip on ip.ItemParmId = si.ItemParmId " +
                "join HomePage_Parm p on p.ParmId = ip.ParmId " +
                "join HomePage_Version v on v.VersionId = ip.VersionId " +
                "join HomePage_Item i on i.ItemId = ip.ItemId " +
                "where ip.ParentId = " + parentId + "  " +
                "and ip.SectionId = " + sectionId + " " +
                "and ip.BrandId in (0, " + brandId + ") " +
                "and (v.StartVariantId <= " + versionId + " and v.EndVariantId >= " + versionId + " and v.Platform = 'android') " +
                "and ip.Platform in ('', 'android') " +
                "and ip.Status = 0 " +
                "Order by ip.Row, ip.Col, ip.Alternate";


            // No query arguments are bound here. Every filter value is an int written into the SQL
            // text.
            if (mDb != null) {
                Cursor cursor = mDb.rawQuery(sql, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        try {
                            HomePageParameter item = new HomePageParameter();
                            item.sectionId = sectionId;

                            item.controlType = cursor.getString(0);
                            item.row = cursor.getInt(1);
                            item.col = cursor.getInt(2);
                            item.alternate = cursor.getInt(3);
                            String temp = cursor.getString(4);
                            if (temp != null && !temp.isEmpty()) {
                                item.iconName = temp;
                            } else {
                                item.iconName = "";
                            }

                            temp = cursor.getString(5);
                            if (temp != null && !temp.isEmpty()) {
                                item.textLine1 = temp;
                            } else {
                                item.textLine1 = "";
                            }

                            temp = cursor.getString(6);
                            if (temp != null && !temp.isEmpty()) {
                                item.text1Color = "#" + temp;
                            } else {
                                item.text1Color = "";
                            }

                            temp = cursor.getString(7);
                            if (temp != null && !temp.isEmpty()) {
                                item.textLine2 = temp;
                            } else {
                                item.textLine2 = "";
                            }

                            temp = cursor.getString(8);
                            if (temp != null && !temp.isEmpty()) {
                                item.text2Color = "#" + temp;
                            } else {
                                item.text2Color = "";
                            }

                            temp = cursor.getString(9);
                            if (temp != null && !temp.isEmpty()) {
                                item.borderColor = "#" + temp;
                            } else {
                                item.borderColor = "#606060";
                            }

                            temp = cursor.getString(10);
                            if (temp != null && !temp.isEmpty()) {
                                item.iconColor = "#" + temp;
                            } else {
                                item.iconColor = "#606060";
                            }

                            temp = cursor.getString(11);
                            if (temp != null && !temp.isEmpty()) {
                                item.backgroundColor = "#" + temp;
                            } else {
                                item.backgroundColor = "";
                            }
                            String cstemp;
                            if (cursor.getString(12) == null) {
                                cstemp = "";
                            } else {
                                cstemp = cursor.getString(12);
                            }
                            item.urlId = cstemp;
                            item.itemId = cursor.getInt(13);
                            item.parentId = cursor.getInt(14);
                            item.itemParmId = cursor.getInt(15);
                            item.paramId = cursor.getInt(16);
                            item.allowedForService = cursor.getString(17);
                            item.imageId = cursor.getInt(18);
                            item.data = cursor.getString(19);
                            homePageParm.add(item);
                        } catch (Exception ex1) {
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }


        } catch (Exception ex) {

        }
        return homePageParm;
    }
    /**
     * Unlike the home page queries, the gallery accepts only the exact club brand, not brand 0.
     * Images come back in Sequence order.
     */
    public ArrayList <GalleryImage> GetGalleryImages() {
        ArrayList<GalleryImage> _return = new ArrayList<GalleryImage>();

        try {
            String sql = "select ImageName, ImageDescription," +
                "GalleryID, ImageId from Gallery where BrandID =" +  App.ClubBrandId +
                "  order by Sequence asc";
            if (mDb != null) {
                Cursor cursor = mDb.rawQuery(sql, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        try {
                            GalleryImage item = new GalleryImage();
                            item.ImageName = cursor.getString(3).toLowerCase().trim();
                            item.ImageDescription = cursor.getString(1);
                            item.GalleryID = cursor.getInt(2);
                            item.ImageId = cursor.getInt(3);
                            _return.add(item);
                        } catch (Exception ex1) {
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }
        } catch (Exception ex) {

        }
        return _return;
    }
    /**
     * The type selects the source table. 1 gives home page item image ids, 2 gives gallery ids, 3
     * gives amenity ids, and 4 or 5 give licensed amenity service ids. Any other value matches
     * Images.Type directly. Only types 1 and 2 are limited to brand 0 or the club brand. On any
     * failure the list is empty or partial.
     */
    public ArrayList<Integer> GetImageIDs ( int type ) {
        ArrayList<Integer> _return = new ArrayList<Integer>();
        String sql;
        // Brand 0 rows are shared by every brand, so both 0 and the current club brand are
        // accepted.
        String where = " where BrandID in (0, " + App.ClubBrandId + ")";
        try {
            if (type == 1) {
                sql = "select distinct ImageId from HomePage_ItemParm " + where;
            }
            else if (type == 2) {
                sql = "select distinct GalleryID from Gallery " + where;
            }
            else if (type == 3) {
                sql = "select distinct  AmenityID from Amenity ";
            }
            else if (type == 4 || type == 5) {
                sql = "select distinct AmenityServiceId  from LicensedAmenity ";
            }
            else {
                sql = "select distinct ImageId from Images where Type = " + type;
            }
            // result is int
            if (mDb !=  null) {
                Cursor cursor = mDb.rawQuery(sql, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        try {
                            _return.add( cursor.getInt(0));
                        } catch ( Exception ex1) {
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }

        } catch ( Exception ex) {

        }


        return _return;
    }

    /**
     * Builds one list from six queries, appended in this order: Images of type 10 and 11, home
     * page item images for brand 0 or the club brand, gallery images of type 2 for the club brand
     * only, amenity images of type 3, licensed amenity images of type 4, and Images of type 8 and
     * 9. DISTINCT works only within each query, so an image returned by two queries appears twice.
     * An exception in any query skips that query and every later one, and the method returns what
     * was collected up to that point.
     */
    public ArrayList<Image> GetImages() {
        ArrayList<Image> _return = new ArrayList<Image>();

        String sql;
        String where1 = " and BrandId = " +  App.ClubBrandId;
        String where2 = " and PublicSiteBrandID =" + App.ClubBrandId;
        String where3;

        try {
            Cursor cursor;
            sql = "select distinct ImageId, BaseURL, ImageNameAndroid, Type, Branded, PlatformSpecific from Images  "+
                " where BaseURL <>'' and type in (10, 11)  order by Type, ImageId";
            if (mDb != null) {
                cursor = mDb.rawQuery(sql, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        try {
                            Image item = new Image();
                            item.ImageID = cursor.getInt(0);
                            item.ImageTypeID = cursor.getInt(3);
                            int branded = cursor.getInt(4);
                            int platformspecific = cursor.getInt(5);
                            // The download path is BaseURL, then the lowercased brand abbreviation
                            // and "/" when Branded is exactly 1, then "android/" when
                            // PlatformSpecific is exactly 1, then ImageNameAndroid. No separator
                            // is inserted after BaseURL. For example, "base/" with abbreviation
                            // "AB" and both flags set gives "base/ab/android/pic.png". A null
                            // BaseURL or file name throws in trim(), and that row is skipped.
                            String fileName = cursor.getString(1).trim();
                            if (branded == 1) {
                                fileName += App.BrandNameAbbreavation.toLowerCase() + "/";
                            }
                            if (platformspecific == 1) {
                                fileName += "android/";
                            }
                            item.ImageFileName = fileName + cursor.getString(2).trim();
                            _return.add(item);
                        } catch (Exception ex1) {
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }

            // Home page item images follow the same brand rule as the layout queries: brand 0 or
            // the club brand.
            where3 = " where img.BaseURL <>'' and BrandId in (0, " + App.ClubBrandId + ")" ;

            sql = "select distinct h.ImageId, BaseURL, ImageNameAndroid, Type, Branded, PlatformSpecific  from  HomePage_ItemParm h "+
                "inner join Images img on img.ImageId = h.ImageId " + where3 + "  order by Type, h.ImageId";
            if (mDb != null) {
                cursor = mDb.rawQuery(sql, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        try {
                            Image item = new Image();
                            item.ImageID = cursor.getInt(0);
                            item.ImageTypeID = cursor.getInt(3);
                            int branded = cursor.getInt(4);
                            int platformspecific = cursor.getInt(5);
                            String fileName = cursor.getString(1).trim();
                            if (branded == 1) {
                                fileName += App.BrandNameAbbreavation.toLowerCase() + "/";
                            }
                            if (platformspecific == 1) {
                                fileName += "android/";
                            }
                            item.ImageFileName = fileName + cursor.getString(2).trim();
                            _return.add(item);
                        } catch (Exception ex1) {
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }

            // Gallery images are limited to the exact club brand and to Type 2.
            sql = "select distinct g.ImageId, BaseURL, ImageNameAndroid, Type, Branded, PlatformSpecific " +
                "from Gallery g inner join Images img on img.ImageId = g.ImageId  " +
                "where BaseURL <>'' and BrandID = " + App.ClubBrandId + " and Type = 2  order by Type, g.ImageId";
            if (mDb != null) {
                cursor = mDb.rawQuery(sql, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        try {
                            Image item = new Image();
                            item.ImageID = cursor.getInt(0);
                            item.ImageTypeID = cursor.getInt(3);
                            int branded = cursor.getInt(4);
                            int platformspecific = cursor.getInt(5);
                            String fileName = cursor.getString(1).trim();
                            if (branded == 1) {
                                fileName += App.BrandNameAbbreavation.toLowerCase() + "/";
                            }
                            if (platformspecific == 1) {
                                fileName += "android/";
                            }
                            item.ImageFileName = fileName + cursor.getString(2).trim();
                            _return.add(item);
                        } catch (Exception ex1) {
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }

            // Amenity and licensed amenity images have no brand filter, so every brand receives
            // the same set.
            if (mDb != null) {
                cursor = mDb.rawQuery("select distinct a.ImageId, BaseURL, ImageNameAndroid, Type, Branded, PlatformSpecific " +
                    "from Amenity a  inner join Images img on img.ImageId = a.ImageId  where img.BaseURL <>'' and Type = 3 order by Type, a.ImageId", null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        try {
                            Image item = new Image();
                            item.ImageID = cursor.getInt(0);
                            item.ImageTypeID = cursor.getInt(3);
                            int branded = cursor.getInt(4);
                            int platformspecific = cursor.getInt(5);
                            String fileName = cursor.getString(1).trim();
                            if (branded == 1) {
                                fileName += App.BrandNameAbbreavation.toLowerCase() + "/";
                            }

                            if (platformspecific == 1) {
                                fileName += "android/";
                            }

                            item.ImageFileName = fileName + cursor.getString(2).trim();
                            _return.add(item);
                        } catch (Exception ex1) {
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }

            if (mDb != null) {
                cursor = mDb.rawQuery("select distinct l.ImageId, BaseURL, ImageNameAndroid, Type, Branded, PlatformSpecific " +
                    "from LicensedAmenity l inner join Images img on img.ImageId = l.ImageId " +
                    " where img.BaseURL <>'' and Type = 4  order by Type, l.ImageId", null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        try {
                            Image item = new Image();
                            item.ImageID = cursor.getInt(0);
                            item.ImageTypeID = cursor.getInt(3);
                            int branded = cursor.getInt(4);
                            int platformspecific = cursor.getInt(5);
                            String fileName = cursor.getString(1).trim();
                            if (branded == 1) {
                                fileName += App.BrandNameAbbreavation.toLowerCase() + "/";
                            }

                            if (platformspecific == 1) {
                                fileName += "android/";
                            }

                            item.ImageFileName = fileName + cursor.getString(2).trim();
                            _return.add(item);
                        } catch (Exception ex1) {
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }

            if (mDb != null) {
                cursor = mDb.rawQuery("select distinct ImageId, BaseURL, ImageNameAndroid, Type, Branded, PlatformSpecific " +
                    "from Images  "+
                    "where BaseURL <>''" +
                    " and Type in(8,9)  order by Type, ImageId", null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        try {
                            Image item = new Image();
                            item.ImageID = cursor.getInt(0);
                            item.ImageTypeID = cursor.getInt(3);
                            int branded = cursor.getInt(4);
                            try {
                                int platformspecific = cursor.getInt(5);

                                String fileName = cursor.getString(1).trim();
                                if (branded == 1) {
                                    fileName += App.BrandNameAbbreavation.toLowerCase() + "/";
                                }

                                if (platformspecific == 1) {
                                    fileName += "android/";
                                }

                                item.ImageFileName = fileName + cursor.getString(2).trim();
                                _return.add(item);
                            } catch (Exception ex4) {

                            }
                        } catch (Exception ex1) {
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }

        } catch (Exception ex) {

        }

        return _return;

    }

    /**
     * Reads every Images row without the BaseURL or Type filters used in GetImages, and without
     * any ordering. Here Type is column 0 and ImageId is column 1, the reverse of the GetImages
     * queries.
     */
    public ArrayList<Image> GetImagesOld() {
        ArrayList<Image> _return = new ArrayList<Image>();

        try {
            if (mDb != null) {
                Cursor cursor = mDb.rawQuery("select distinct Type,ImageId, BaseURL,ImageNameAndroid, Branded, PlatformSpecific from Images", null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        try {
                            Image item = new Image();
                            item.ImageTypeID = cursor.getInt(0);
                            item.ImageID = cursor.getInt(1);
                            int branded = cursor.getInt(4);
                            int platformspecific = cursor.getInt(5);
                            String fileName = cursor.getString(2).trim();
                            if (branded == 1) {
                                fileName += App.BrandNameAbbreavation.toLowerCase() + "/";
                            }
                            if (platformspecific == 1) {
                                fileName += "android/";
                            }
                            item.ImageFileName = fileName + cursor.getString(3).trim();
                            _return.add(item);
                        } catch (Exception ex1) {
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }
        } catch (Exception ex) {

        }

        return _return;
    }

    /**
     * Both formatters use UTC, so the parsed instant is rewritten without any time zone shift.
     * Unparseable or null input returns the fixed fallback string below instead of throwing.
     */
    private String convertNewDateFormatToOldFormat ( String theNewStringDate) {

        String NewFormat ="MM/dd/yyyy HH:mm:ss a";
        String OldFormat ="yyyy-MM-dd HH:mm:ss.sss";

        // The formatters are created on every call and never shared between calls.
        SimpleDateFormat newFormat = new SimpleDateFormat(NewFormat);
        SimpleDateFormat oldFormat = new SimpleDateFormat(OldFormat);
        newFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        oldFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date myDate = newFormat.parse(theNewStringDate);

            return oldFormat.format(myDate);
        } catch (Exception ex) {

        }

        // This fixed string stands in for any date that could not be parsed.
        return "1900-01-01 00:00:00.000";

    }
    /**
     * The millisecond value is counted from the Unix epoch and formatted in UTC, so the output
     * does not depend on the device time zone.
     */
    private String formatToOldFormat ( long theMiliseconds) {

        String OldFormat ="yyyy-MM-dd HH:mm:ss.sss";

        SimpleDateFormat oldFormat = new SimpleDateFormat(OldFormat);
        oldFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date myDate = new Date(theMiliseconds);

            return oldFormat.format(myDate);
        } catch (Exception ex) {

        }

        // A formatting failure yields the same fallback string as the parsing method above.
        return "1900-01-01 00:00:00.000";

    }

    /**
     * Reads the button and message settings for one class status. Unlike the other queries, this
     * method has no try block, so any exception from the query or the column reads reaches the
     * caller. When mDb is null, the default ClassScheduleStatus is returned unchanged.
     */
    public ClassScheduleStatus GetClassStatus ( int statusId) {
        ClassScheduleStatus _return = new ClassScheduleStatus();
        String sql = " select ButtonText,MessageText,TextIndicator, TextColor, UserInteractionEnable " +
            "from ClassScheduleStatus where StatusId = '" + statusId + "'";
        if (mDb != null) {
            Cursor cursor = mDb.rawQuery(sql, null);
            if (cursor != null) {
                cursor.moveToFirst();
                _return.ButtonText = cursor.getString(0).trim();
                _return.MessageText = cursor.getString(1).trim();
                _return.TextIndicator = cursor.getString(2).trim();
                _return.TextColor = cursor.getString(3).trim();
                _return.UserInteractionEnable = cursor.getInt(4);
                cursor.close();
            }
        }
        return _return;
    }

    /**
     * The override does not call super.close(), so closing this helper never closes a database it
     * opened, and mDb stays usable afterwards.
     */
    @Override
    public void close() {
        // intentionally left empty
    }
}

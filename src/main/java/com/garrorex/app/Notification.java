/*
 * Plain holder for one notice with its texts, link, flags and epoch-millisecond times. The shorter
 * constructors pass fixed defaults into the 21-argument constructor, which copies each argument
 * into its field; MessageId, NoticeID, Action, CreatedDate and EndDate are set by none of them.
 */
package com.garrorex.app;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Notification
{
    /**
     * Row index; NotificationsLib casts it to int and uses it as the system notification id when
     * cancelling.
     */
    public long _id = 0;
    public int NoticeId = 0;
    public String Category;
    public String Title;
    public String ActionTitle;
    public String RemindTitle;
    public String DismissTitle;
    public String Summary;
    public String Detail;
    public String ExtraInfo = "";
    public String URL;
    public int Viewed = 0;
    public int ShowPopup = 0;
    public int[] ReminderPeriod;
    public int MemberId;
    public long ReminderDt = 0;
    public long ExpDt = 0;
    /**
     * Defaults to the time the object is built; the constructors overwrite it with pCreateDt or
     * the current time.
     */
    public long CreateDt = Calendar.getInstance().getTimeInMillis();
    public byte[] Icon = new byte[0];
    public int Deleted = 0;
    public int DeletedDate = 0;
    public long MessageId;
    /**
     * Separate from NoticeId because Java names are case-sensitive; no constructor sets it.
     */
    public int NoticeID;
    public String Action;
    public Date CreatedDate;
    public Date EndDate;

    public Notification()
    {
    }
    
    /**
     * Builds a fresh notice: index, member id and the viewed and popup flags start at 0, the
     * reminder period is a single zero and the create date is now.
     */
    public Notification(int pNoticeId, String pCategory, String pTitle, String pActionTitle, String pRemindTitle, String pDismissTitle, String pSummary, String pDetail, String pExtraInfo, String pURL, long pExpDt, long pReminderDt, byte[] pIcon)
    {
        this(0, pNoticeId, 0, pCategory, pTitle, pActionTitle, pRemindTitle, pDismissTitle, pSummary, pDetail, pExtraInfo,  pURL, 0, 0, new int[]{0}, 0, pExpDt, Calendar.getInstance(Locale.getDefault()).getTimeInMillis(), pIcon, 0,0);
    }

    /**
     * Same defaults as the constructor above, but keeps the given member id.
     */
    public Notification(int pNoticeId, int pMemberId, String pCategory, String pTitle, String pActionTitle, String pRemindTitle, String pDismissTitle, String pSummary, String pDetail, String pExtraInfo, String pURL, long pExpDt, long pReminderDt, byte[] pIcon)
    {
        this(0, pNoticeId, pMemberId, pCategory, pTitle, pActionTitle, pRemindTitle, pDismissTitle, pSummary, pDetail, pExtraInfo,  pURL, 0, 0, new int[]{0}, 0, pExpDt, Calendar.getInstance(Locale.getDefault()).getTimeInMillis(), pIcon, 0,0);
    }

    /**
     * Full form without the deletion fields, which are passed as 0.
     */
    public Notification(long pIndex, int pNoticeId, int pMemberId, String pCategory, String pTitle, String pActionTitle, String pRemindTitle, String pDismissTitle, String pSummary, String pDetail, String pExtraInfo, String pURL, int pViewed, int pShowPopup, int[] pReminderPeriod, long pReminderDt, long pExpDt, long pCreateDt, byte[] pIcon)
    {
        this(pIndex, pNoticeId, pMemberId, pCategory, pTitle, pActionTitle, pRemindTitle, pDismissTitle, pSummary, pDetail, pExtraInfo, pURL, pViewed, pShowPopup, pReminderPeriod, pReminderDt, pExpDt, pCreateDt, pIcon, 0,0);
    }

    /**
     * Arrays are stored by reference, so later changes the caller makes to pReminderPeriod or
     * pIcon show in this object.
     */
    public Notification(long pIndex, int pNoticeId, int pMemberId, String pCategory, String pTitle, String pActionTitle, String pRemindTitle, String pDismissTitle, String pSummary, String pDetail, String pExtraInfo, String pURL, int pViewed, int pShowPopup, int[] pReminderPeriod, long pReminderDt, long pExpDt, long pCreateDt, byte[] pIcon, int pDeleted, int pDeletedDate)
    {
        super();
        long raisedDt = Calendar.getInstance().getTimeInMillis();
        this._id = pIndex;
        this.NoticeId = pNoticeId;
        this.MemberId = pMemberId;
        this.Category = pCategory;
        this.Title = pTitle ;
        this.ActionTitle = pActionTitle;
        this.RemindTitle = pRemindTitle;
        this.DismissTitle = pDismissTitle;
        this.Summary = pSummary;
        this.Detail = pDetail;
        this.ExtraInfo = pExtraInfo;
        this.URL = pURL;
        this.Viewed = pViewed;
        this.ShowPopup = pShowPopup;
        this.ReminderPeriod = pReminderPeriod;
        this.ReminderDt = pReminderDt;
        this.ExpDt = pExpDt;
        this.CreateDt = pCreateDt;
        this.Icon = pIcon;  
        this.Deleted = pDeleted;
        this.DeletedDate = pDeletedDate;
    }

}

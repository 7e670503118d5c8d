/*
 * Shows one gallery image as a pager page, with a position label and the image's description as
 * its caption. newInstance stores the label and the serialized GalleryImage in the arguments
 * bundle, and onCreate reads them back. onCreateView then fetches the image bytes by id from the
 * images database and decodes them into the image view.
 */
package com.garrorex.garrorex.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garrorex.app.GalleryImage;
import com.garrorex.app.ImagesDBOpenHelper;
import com.garrorex.esporta.R;

public class GalleryPageFragment extends Fragment {
    /**
     * The argument keys for the page message and the image id.
     */
    public static final String ARG_MSG = "message";
    public static final String ARG_IMAGE = "imageid";
    private String _message;
    private int _imageId;
    private GalleryImage image;
    /**
     * Factory method for this fragment class.
     */
    public static GalleryPageFragment create(String message, int imageId) {
        GalleryPageFragment fragment = new GalleryPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MSG, message);
        args.putInt(ARG_IMAGE, imageId);
        fragment.setArguments(args);
        return fragment;
    }
    public static Fragment newInstance(GalleryImage image, String txt) {
        Fragment fragment = new GalleryPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MSG, txt);
        args.putSerializable("galleryimage", image);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _message = getArguments().getString(ARG_MSG);
        // The key "galleryimage" must match the one written by newInstance.
        image = (GalleryImage)getArguments().getSerializable("galleryimage");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.gallery_page_fragment, container, false);
        TextView textView = (TextView) rootView.findViewById(android.R.id.text1);
        textView.setText(_message);
        ImageView imageview = (ImageView)rootView.findViewById(R.id.imageView1);

        Bitmap b = null;
        ImagesDBOpenHelper db = ImagesDBOpenHelper.getInstance(this.getActivity());
        // The bytes are looked up by the image's id, with the Gallery type's ordinal as the type
        // key.
        byte[] binaryimg = db.GetImageBinary(image.ImageId, ImagesDBOpenHelper.imageType.Gallery.ordinal());

        if(binaryimg!=null)
        {
            // decodeByteArray yields null for bytes it cannot decode, and the next check treats
            // that the same as missing data.
            b = BitmapFactory.decodeByteArray(binaryimg, 0, binaryimg.length);
        }

        // When nothing is decoded, the view keeps whatever the layout set.
        if (b != null) imageview.setImageBitmap(b);

        // The description serves both as the accessibility text and as the visible caption below.
        imageview.setContentDescription(image.ImageDescription);

        TextView captionview = (TextView)rootView.findViewById(android.R.id.text2);
        captionview.setText(image.ImageDescription);

        return rootView;
    }
}

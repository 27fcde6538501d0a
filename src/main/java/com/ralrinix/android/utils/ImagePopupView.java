package com.ralrinix.android.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralrinix.android.R;

/**
 * Popup that shows one image from a URL (loaded with Glide) over the screen, closed by its close
 * icon, by back, or by a tap on the image when so set.
 */
public class ImagePopupView {

    private final Context context;
    private int backgroundColor = Color.BLACK;
    private boolean fullScreen;
    private boolean hideCloseIcon;
    private boolean imageOnClickClose;
    private Dialog dialog;

    public ImagePopupView(Context context) {
        this.context = context;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setHideCloseIcon(boolean hideCloseIcon) {
        this.hideCloseIcon = hideCloseIcon;
    }

    public void setImageOnClickClose(boolean imageOnClickClose) {
        this.imageOnClickClose = imageOnClickClose;
    }

    /**
     * Builds the popup with the settings made so far and starts loading the image at url into it.
     */
    public void initiatePopupWithGlide(String url) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.image_popup_view, null);
        ImageView imageView = (ImageView) popupView.findViewById(R.id.popupImageView);
        ImageView closeImageView = (ImageView) popupView.findViewById(R.id.closeImageView);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(popupView);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(backgroundColor));
            if (fullScreen) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }

        closeImageView.setVisibility(hideCloseIcon ? View.GONE : View.VISIBLE);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (imageOnClickClose) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Shows the popup built by initiatePopupWithGlide; does nothing before that.
     */
    public void viewPopup() {
        if (dialog != null) {
            dialog.show();
        }
    }
}

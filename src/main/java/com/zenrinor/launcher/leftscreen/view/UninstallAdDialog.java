/*
 * Shows a full-screen dialog that reports the space freed by a clean-up next to a native ad. The
 * constructor sets the layout and window and stores the arguments. It then looks up the views and
 * fills them before binding the ad, because bindAd writes into views that findAndSetItems assigns.
 * The close icon dismisses the dialog.
 */
package com.zenrinor.launcher.leftscreen.view;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.NativeAd;
import com.themelauncher.pokemon.R;

public class UninstallAdDialog extends Dialog
{
    private NativeAd nativeAd;
    private String cleanSizeText;
    private int cleanCount;
    private boolean closed = false;

    private TextView titleView;
    private TextView cleanSizeView;

    private RelativeLayout adParent;
    private ImageView coverImage;

    private TextView adTitleView;
    private TextView adBodyView;

    private Button actionButton;

    private ImageView deleteButton;


    public UninstallAdDialog(Context context, NativeAd nativeAd, String cleanSpaceSize, int cleanNumber)
    {
        super(context, R.style.boostDialogStyle);
        // The content view must be set before findAndSetItems, or its findViewById lookups return
        // null.
        this.setContentView(R.layout.layout_uninstall_ad);

        getWindow().setGravity(Gravity.CENTER);
        // MATCH_PARENT in both directions makes the window cover the screen. Center gravity places
        // its content in the middle.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        this.nativeAd = nativeAd;
        this.cleanSizeText = cleanSpaceSize;
        this.cleanCount = cleanNumber;

        // This order matters: bindAd dereferences the ad text views and the cover image, which are
        // null until this call assigns them.
        findAndSetItems();
        bindAd();
    }

    private void findAndSetItems()
    {
        titleView = (TextView) findViewById(R.id.freeTitle);
        cleanSizeView = (TextView) findViewById(R.id.uninstall_tv_clean_size);
        // The size text is shown exactly as the caller passed it, with no formatting here.
        cleanSizeView.setText(cleanSizeText);
        adParent = (RelativeLayout) findViewById(R.id.boost_ad_parent);
        coverImage = (ImageView) findViewById(R.id.boost_ad_cover_image);
        adTitleView = (TextView) findViewById(R.id.boost_ad_title);
        adBodyView = (TextView) findViewById(R.id.boost_ad_body);
        actionButton = (Button) findViewById(R.id.boost_ad_btn_action);
        deleteButton = (ImageView) findViewById(R.id.uninstall_img_delete);
        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Log.d("UninstallAppDialog", "onClick: close dialog");
                UninstallAdDialog.this.dismiss();
            }
        });
    }

    private void bindAd()
    {
        nativeAd.t();
        adTitleView.setText(nativeAd.g());
        // Glide is given the application context, so the image request is tied to the application
        // rather than to this dialog's context.
        Glide.with(this.getContext().getApplicationContext()).load(nativeAd.f().a()).into(coverImage);
        adBodyView.setText(nativeAd.i());
        actionButton.setText(nativeAd.j());
        nativeAd.a(adParent);
    }
}

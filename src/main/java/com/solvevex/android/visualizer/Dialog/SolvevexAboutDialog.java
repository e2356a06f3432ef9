/*
 * Shows a borderless full-screen about dialog with the app version, link buttons, share buttons
 * and two agreement entries, and turns each click into an external Intent. Clicks arrive through
 * onViewClicked: close and the agreement entries are handled at once, and every other button first
 * needs a network connection. While a recording is in progress, the user must confirm in an alert,
 * which asks the Delegate to stop recording before the link or share action runs.
 * switchOnViewClicked maps a view id to one of the open_ or share_ helpers, and each of them
 * starts an activity from the stored Context. View fields are filled by ButterKnife.bind in
 * onCreate and released by unbind in dismiss, so they hold views only between those two calls.
 */
package com.solvevex.android.visualizer.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import com.solvevex.android.visualizer.Toolkit.ITToolkit;
import com.solvevex.android.visualizer.Toolkit.ToastToolKit;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solvevex.android.visualizer.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class SolvevexAboutDialog extends Dialog {
    /**
     * Handle returned by ButterKnife.bind in onCreate; dismiss calls its unbind, which nulls the
     * bound view fields and detaches their click listeners.
     */
    Unbinder unbinder;

    /**
     * Callback that the confirm button in showAlertDialog uses to ask the owner to stop recording
     * before the app hands off to another activity.
     */
    public interface Delegate {
        void stop_record();
    }

    Context mContext;
    /**
     * Fixed at construction; when true, every network action goes through the confirmation alert
     * instead of running directly.
     */
    private boolean m_isRecording;
    /**
     * Held weakly, so this dialog does not keep the delegate reachable; showAlertDialog skips the
     * callback when it was never set or has been collected.
     */
    private WeakReference<Delegate> mDelegate;

    public SolvevexAboutDialog(Context context, boolean isRecording) {
        super(context);
        this.mContext = context;
        m_isRecording = isRecording;
    }

    /**
     * The title feature must be requested before setContentView, so it comes first; binding runs
     * after setContentView so that the layout's views exist to be found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //强制改变背景为透明
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Taps outside the window leave the dialog open.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_aboutipevo);
        unbinder = ButterKnife.bind(this);
        //设置window动画
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.dialog_exit_animations);

        // The label is filled only after binding, since textViewVersionName is null until
        // ButterKnife.bind has run.
        String versionName = ITToolkit.getVersionName(mContext);
        textViewVersionName.setText(versionName);

        // Store flavour check: the Google logo is only used in the Google build
        if ("Amazon".equals("Google"))
            imagebuttonShareOngoogle.setImageResource(R.drawable.headline_logo_google);
    }


    /**
     * Closes the window first, then releases the bindings made in onCreate, leaving every bound
     * view field null.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        unbinder.unbind();
    }

    /**
     * Replaces any earlier delegate; it must be set before the user confirms the alert, or
     * stop_record is never sent.
     */
    public void setDelegate(Delegate delegate) {
        this.mDelegate = new WeakReference<Delegate>(delegate);
    }

    /**
     * Routes every bound click. Close and the two agreement entries return early without a network
     * check; all other ids fall through to the connection test below.
     */
    @OnClick({R.id.buttonWebsite, R.id.buttonSupport, R.id.buttonTwitter, R.id.buttonYoutube,
            R.id.buttonBlog, R.id.buttonRate, R.id.imagebuttonShareOngoogle,
            R.id.buttonClose, R.id.imagebuttonShareOnfacebook, R.id.imagebuttonShareOntwitter, R.id.eula_1,
            R.id.eula_2})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.buttonClose:
                dismiss();
                return;
            case R.id.eula_1:
                // Opens the agreement dialog with argument 1 from the same Context, then closes
                // this one.
                new EULADialog(mContext, 1).show();
                dismiss();
                return;
            case R.id.eula_2:
                new EULADialog(mContext, 2).show();
                dismiss();
                return;
        }

        // Without a connection, only a toast is shown and this dialog stays open, so the user can
        // try again.
        boolean _result = ITToolkit.haveInternet(mContext);
        if (_result) {
            // While recording, the action is deferred to the alert's confirm button, and this
            // dialog stays open until then.
            if (m_isRecording) showAlertDialog(view);
            else {
                switchOnViewClicked(view);
                dismiss();
            }
        } else {
            ToastToolKit.showToast(mContext, R.string.network_no_available);
        }
    }

    /**
     * Maps a view id to its link or share helper; ids not listed here, such as close or the
     * agreement entries, do nothing.
     */
    private void switchOnViewClicked(View view) {
        switch (view.getId()) {
            case R.id.buttonWebsite:
                open_website();
                break;
            case R.id.buttonSupport:
                open_support();
                break;
            case R.id.buttonTwitter:
                open_twitter();
                break;
            case R.id.buttonYoutube:
                open_youtube();
                break;
            case R.id.buttonBlog:
                open_blog();
                break;
            case R.id.buttonRate:
                open_rate();
                break;
            case R.id.imagebuttonShareOngoogle:
                // Store flavour check: Gmail for the Google build, plain e-mail for the Amazon build
                if ("Google".equals("Google")) {
                    share_onGmail();
                } else if ("Amazon".equals("Google")) {
                    share_onEmail();
                }
                break;
            case R.id.imagebuttonShareOnfacebook:
                share_onfacebook();
                break;
            case R.id.imagebuttonShareOntwitter:
                share_ontwitter();
                break;
        }
    }

    private void open_website() {
        Uri uri = Uri.parse("http://www.vendor.example");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mContext.startActivity(intent);
    }

    private void open_support() {
        Uri uri = Uri.parse("https://help.vendor.example/hc/en-us/categories/200242340-Software-App");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mContext.startActivity(intent);
    }

    private void open_twitter() {
        Uri uri = Uri.parse("https://twitter.com/examplevendor");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mContext.startActivity(intent);
    }

    private void open_youtube() {
        Uri uri = Uri.parse("https://www.youtube.com/user/EXAMPLEVENDOR");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mContext.startActivity(intent);
    }

    private void open_blog() {
        Uri uri = Uri.parse("http://www.vendor.example/howto");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mContext.startActivity(intent);
    }

    /**
     * Tries the store app through the market scheme first; if no activity handles that scheme, it
     * opens the store's web page for the same package name.
     */
    private void open_rate() {
        Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen out of the back stack once the user leaves it, and
        // NEW_DOCUMENT with MULTIPLE_TASK opens it in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + mContext.getPackageName())));
        }
    }

    /**
     * Among the activities that answer a send intent, finds one in the Gmail package and targets
     * it directly; if Gmail offers none, a toast reports the missing app.
     */
    private void share_onGmail() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // NEW_TASK allows starting the activity from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setType("plain/text");
        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> appsList = pm.queryIntentActivities(intent, 0);

        String className = null;
        // Stops at the first Gmail entry with a non-empty class name; if none qualifies, the last
        // Gmail entry seen is kept.
        for (ResolveInfo res : appsList) {
            if (res.activityInfo.packageName.equals("com.google.android.gm")) {
                className = res.activityInfo.name;
                if (className != null && !className.isEmpty()) {
                    break;
                }
            }
        }
        if (className == null) {
            ToastToolKit.showToast(mContext, R.string.apk_no_exist);
            return;
        }

        intent.setClassName("com.google.android.gm", className);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Doc Viewer APP");
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends a prewritten subject, address and text to whichever app the system resolves for a send
     * intent; if none resolves, the exception is only logged.
     */
    private void share_onEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, "emailaddress@emailaddress.com");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Doc Viewer APP");
        intent.putExtra(Intent.EXTRA_TEXT, "Doc Viewer for Android allows your Android tablet/phone to be connected to an external wireless document camera via Wi-Fi for capturing and presenting materials in real time. It gives you powerful new ways to teach, present, collaborate, and share.\n\nSent from my Fire tablet");

        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Targets the Facebook app's share activity as an explicit component; any failure to start it,
     * for example when the app is absent, opens the web sharer instead.
     */
    private void share_onfacebook() {
        try {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.facebook.katana",
                    "com.facebook.katana.activity.composer.ImplicitShareIntentHandler");
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "www.facebook.com/examplevendor/?fref=ts");

            intent.setComponent(comp);
            mContext.startActivity(intent);

        } catch (Exception e) {
            // If the native app could not be started, open the web sharer
            Intent intent = new Intent(Intent.ACTION_SEND);
            String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + "www.facebook.com/examplevendor/?fref=ts";
            // Replaces the send intent made just above, so only the view intent for the sharer
            // address is started.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
            mContext.startActivity(intent);

        }
    }


    /**
     * Finds a send handler whose package name contains twitter and addresses that class inside the
     * com.twitter.android package; any exception during lookup or launch falls back to the web
     * tweet page.
     */
    private void share_ontwitter() {
        try {
            Intent tweetIntent = new Intent(Intent.ACTION_SEND);
            tweetIntent.setType("text/plain");

            PackageManager packManager = mContext.getPackageManager();
            List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent, 0);

            String className = null;
            for (ResolveInfo resolveInfo : resolvedInfoList) {
                // A substring match, so any package with twitter in its name qualifies, while
                // setClassName below always uses the fixed package name.
                if (resolveInfo.activityInfo.packageName.contains("twitter")) {
                    className = resolveInfo.activityInfo.name;
                    if (className != null && !className.isEmpty()) {
                        break;
                    }
                }
            }
            tweetIntent.setClassName("com.twitter.android", className);
            mContext.startActivity(tweetIntent);
        } catch (Exception e) {
            // If the native app could not be started, open the web intent
            Intent intent = new Intent(Intent.ACTION_SEND);
            String url = "https://twitter.com/intent/tweet?text= &url=https://twitter.com/examplevendor";
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mContext.startActivity(intent);
        }
    }

    /**
     * Confirms the action while recording. The ok button, placed in the negative slot, stops
     * recording and then runs the action; cancel, in the positive slot, closes only the alert and
     * leaves this dialog open.
     */
    private void showAlertDialog(final View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setIcon(R.drawable.icon_no_internet);
        builder.setTitle(R.string.record_is_now_recording);
        builder.setMessage(R.string.stop_record_msg_detail);
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The delegate may be unset or collected; in either case the pending action still
                // runs and this dialog closes.
                if (mDelegate != null) {
                    Delegate _delegate = mDelegate.get();
                    if (null != _delegate) _delegate.stop_record();
                }
                switchOnViewClicked(view);
                dismiss();
            }
        });
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(true);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * These fields are filled by ButterKnife.bind and set back to null by unbind, so reading them
     * before onCreate or after dismiss yields null.
     */
    @BindView(R.id.buttonClose)
    Button buttonClose;
    @BindView(R.id.textViewVersionName)
    TextView textViewVersionName;
    @BindView(R.id.buttonWebsite)
    Button buttonWebsite;
    @BindView(R.id.buttonSupport)
    Button buttonSupport;
    @BindView(R.id.buttonTwitter)
    Button buttonTwitter;
    @BindView(R.id.buttonYoutube)
    Button buttonYoutube;
    @BindView(R.id.buttonBlog)
    Button buttonBlog;
    @BindView(R.id.buttonRate)
    Button buttonRate;
    @BindView(R.id.imagebuttonShareOngoogle)
    ImageButton imagebuttonShareOngoogle;
    @BindView(R.id.imagebuttonShareOnfacebook)
    ImageButton imagebuttonShareOnfacebook;
    @BindView(R.id.imagebuttonShareOntwitter)
    ImageButton imagebuttonShareOntwitter;
    /**
     * Root layout of the dialog; it is bound, but nothing in this class reads it.
     */
    @BindView(R.id.dialogAboutSolvevex)
    LinearLayout dialogAboutSolvevex;
}

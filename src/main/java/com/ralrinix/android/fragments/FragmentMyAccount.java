/*
 * Shows the signed-in user's profile and lets them edit it: first and last name, gender, phone, a
 * read-only email and a profile photo. Creating the view starts WODMyAccountTask. A successful
 * load fills the fields and keeps the returned WODUser in wodUser, which the submit handler edits
 * and sends back through WODAddMyAccountTask. A photo tap passes storage and camera permission
 * checks and then a chooser dialog, then opens the camera or gallery; onActivityResult hands the
 * resulting path to imageUploader, and removal runs WODRemoveUserImage. The SharedPreferences file
 * is passed to every network task and caches the name, ids, email and image URL after successful
 * calls.
 */
package com.ralrinix.android.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrinix.android.R;
import com.ralrinix.android.activity.ToggleableRadioButton;
import com.ralrinix.android.activity.tasks.WODAddMyAccountTask;
import com.ralrinix.android.activity.tasks.WODImageUploaderTask;
import com.ralrinix.android.activity.tasks.WODMyAccountTask;
import com.ralrinix.android.activity.tasks.WODProfileImageLoadingTask;
import com.ralrinix.android.activity.tasks.WODRemoveUserImage;
import com.ralrinix.android.model.Response.WODAddMyAccountResponse;
import com.ralrinix.android.model.Response.WODGetUserResponse;
import com.ralrinix.android.model.WODUser;
import com.ralrinix.android.utils.Utils;
import com.helpshift.Core;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.springframework.http.HttpStatus;

/**
 * Toggles between two states: myAccountLayout when the account has loaded, and retryLayout when
 * loading failed. Every network call shows a blocking ProgressDialog and, on an unauthorized HTTP
 * status, hands control to Utils.handleFailure.
 */
public class FragmentMyAccount extends Fragment {
    /**
     * Host activity saved in onAttach; used for preferences, fonts, permission checks and system
     * services.
     */
    private FragmentActivity myContext;
    /**
     * Progress text shared by the update, image upload and image removal dialogs.
     */
    private String AUTH_PROGRESS_MSG = "Updating.";
    private RadioGroup radioSexGroup;
    /**
     * Set by the submit handler to the checked gender button, so its label can be read.
     */
    private ToggleableRadioButton radioSexButton;
    /**
     * Last successfully loaded account; null until getMyAccountDetails succeeds, and edited in
     * place on submit.
     */
    private WODUser wodUser;
    private EditText firstNameEditTxt,lastNameEditTxt,phoneNoEditTxt;
    private TextView emailIdEditTxt;
    Typeface robotoCondensedRegular, robotoCondensedBold;
    CircleImageView profileImageview;
    /**
     * Cache file name of the latest camera capture. It is static, so it is shared by every
     * instance of this fragment.
     */
    public static String profileImage;
    private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
    /**
     * Opened in onCreateView, so getMyAccountDetails and any handler that uses it must run after
     * that.
     */
    SharedPreferences pref;
    private static final String PREFS_FILE = "WODGlobalPrefs";
    /**
     * Bitmap of the most recently picked or captured image; shown only after the upload reports
     * success.
     */
    Bitmap bm;
    ProgressBar progressBar;
    LinearLayout retryLayout;
    RelativeLayout myAccountLayout;
    TextView genderInfoTxt;
    private View mLayout;
    /**
     * Request codes that route results from requestPermissions back to onRequestPermissionsResult;
     * the camera and storage values must stay distinct.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 100;
    private static final int REQUEST_WRITE_STORAGE_PERMISSION = 200;

    /**
     * Builds a new fragment with the given text under TEXT_FRAGMENT in its arguments. It does not
     * touch the instance it is called on.
     */
    public FragmentMyAccount newInstance(String text) {

        FragmentMyAccount mFragment = new FragmentMyAccount();
        Bundle mBundle = new Bundle();
        mBundle.putString(TEXT_FRAGMENT, text);

        mFragment.setArguments(mBundle);

        return mFragment;
    }

    @Override
    public void onAttach(Context context) {
        // Cast before super.onAttach; the host must be a FragmentActivity or a ClassCastException
        // is thrown here.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Preferences must be read before getMyAccountDetails runs at the end of this method,
        // because every task below receives pref.
        pref = myContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        final View rootView = inflater.inflate(R.layout.fragment_my_account, container, false);
        robotoCondensedRegular = Typeface.createFromAsset(myContext.getResources().getAssets(),
                "RobotoCondensed-Regular.ttf");
        robotoCondensedBold = Typeface.createFromAsset(myContext.getResources().getAssets(),
                "RobotoCondensed-Bold.ttf");
        radioSexGroup = (RadioGroup) rootView.findViewById(R.id.userGenderRadioGroup);
        genderInfoTxt = (TextView) rootView.findViewById(R.id.genderInfoTxt);
        genderInfoTxt.setTypeface(robotoCondensedBold);
        final ToggleableRadioButton radioMaleButton = (ToggleableRadioButton) rootView.findViewById(R.id.maleRadioButton);
        final ToggleableRadioButton radioFemaleButton = (ToggleableRadioButton) rootView.findViewById(R.id.femaleRadioButton);
        radioMaleButton.setTypeface(robotoCondensedRegular);
        radioFemaleButton.setTypeface(robotoCondensedRegular);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        mLayout = rootView.findViewById(R.id.main_layout);

        TextView retryLabelTxt = (TextView) rootView.findViewById(R.id.retryLabelTxt);
        retryLabelTxt.setTypeface(robotoCondensedRegular);
        Button retryButton = (Button) rootView.findViewById(R.id.retryButton);
        retryButton.setTypeface(robotoCondensedBold);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the whole load, which hides both layouts again until the new
                // response arrives.
                getMyAccountDetails();
            }
        });
        retryLayout = (LinearLayout) rootView.findViewById(R.id.retryLayout);
        // Both layouts start hidden, so only the progress dialog is visible until the first load
        // decides which layout to show.
        retryLayout.setVisibility(View.GONE);
        myAccountLayout = (RelativeLayout) rootView.findViewById(R.id.myAccountLayout);
        myAccountLayout.setVisibility(View.GONE);
        TextView firstNameTxt = (TextView) rootView.findViewById(R.id.firstNameTxt);
        firstNameTxt.setTypeface(robotoCondensedBold);
        TextView lastNameTxt = (TextView) rootView.findViewById(R.id.lastNameTxt);
        lastNameTxt.setTypeface(robotoCondensedBold);
        TextView userGenderTxt = (TextView) rootView.findViewById(R.id.userGenderTxt);
        userGenderTxt.setTypeface(robotoCondensedBold);
        TextView emailIdTxt = (TextView) rootView.findViewById(R.id.emailIdTxt);
        emailIdTxt.setTypeface(robotoCondensedBold);
        TextView phoneNoTxt = (TextView) rootView.findViewById(R.id.phoneNoTxt);
        phoneNoTxt.setTypeface(robotoCondensedBold);
        firstNameEditTxt = (EditText) rootView.findViewById(R.id.firstNameEditTxt);
        firstNameEditTxt.setTypeface(robotoCondensedRegular);
        lastNameEditTxt = (EditText) rootView.findViewById(R.id.lastNameEditTxt);
        lastNameEditTxt.setTypeface(robotoCondensedRegular);
        emailIdEditTxt = (TextView) rootView.findViewById(R.id.emailIdEditTxt);
        emailIdEditTxt.setTypeface(robotoCondensedRegular);
        phoneNoEditTxt = (EditText) rootView.findViewById(R.id.phoneNoEditTxt);
        phoneNoEditTxt.setTypeface(robotoCondensedRegular);

        Button submitButton = (Button) rootView.findViewById(R.id.button_submit);
        submitButton.setTypeface(robotoCondensedBold);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onClick(View v) {
                // Gender code sent to the server: " " when nothing is checked, "M" when the
                // checked label equals "Male" in any case, otherwise "F".
                String gender ;
                int selectedId = radioSexGroup.getCheckedRadioButtonId();
                // Looks the checked id up in rootView; with NO_ID this returns null, which is why
                // the NO_ID test comes before any use of the button's text.
                radioSexButton = (ToggleableRadioButton) rootView.findViewById(selectedId);
                if(selectedId==View.NO_ID){
                    gender = " ";
                }else if(radioSexButton.getText().toString().equalsIgnoreCase("Male")){
                    gender = "M";
                }else {
                    gender = "F";
                }

                // When all four fields equal the loaded values, the handler returns with no
                // request and no message. Null server values count as empty, so a null phone and
                // an empty phone field match.
                if((getNonNullString(wodUser.getUser().getFirst_name()).equals(firstNameEditTxt.getText().toString())) &&
                        (getNonNullString(wodUser.getUser().getLast_name()).equals(lastNameEditTxt.getText().toString())) &&
                        (getNonNullString(wodUser.getUser().getGender()).equals(gender)) &&
                        (getNonNullString(wodUser.getUser().getPhone_number()).equals(phoneNoEditTxt.getText().toString()))){
                    return;
                }

                // Checks run only after the unchanged check, and before wodUser is touched, so a
                // rejected form leaves the loaded user as it was.
                if(firstNameEditTxt.getText().toString().equalsIgnoreCase("")){
                    Utils.error("Error", "Please enter first name",getActivity());
                    return;
                }

                // Phone is optional; an empty field skips validation and is sent as an empty
                // string.
                if (!phoneNoEditTxt.getText().toString().isEmpty() &&
                        !(validatePhoneNumber(phoneNoEditTxt.getText().toString()))) {
                    Utils.error("Error", "Please enter valid phone number",getActivity());
                    return;
                }

                hideSoftKeyboard();

                // The loaded user object is changed in place before the request runs, and a failed
                // request puts the loaded values back. wodUser is assigned only by a successful
                // load in getMyAccountDetails.
                final String[] loaded = {wodUser.getUser().getFirst_name(), wodUser.getUser().getLast_name(),
                        wodUser.getUser().getPhone_number(), wodUser.getUser().getGender()};
                wodUser.getUser().setFirst_name(firstNameEditTxt.getText().toString());
                wodUser.getUser().setLast_name(lastNameEditTxt.getText().toString());
                wodUser.getUser().setPhone_number(phoneNoEditTxt.getText().toString());
                wodUser.getUser().setGender(gender);
                // wodUser is passed to the task already carrying the edited values.
                new WODAddMyAccountTask(pref){
                    ProgressDialog dialog = new ProgressDialog(myContext.getBaseContext());
                    @Override
                    protected void onPreExecute() {
                        dialog = ProgressDialog.show(getActivity(), "", AUTH_PROGRESS_MSG, true);
                    }

                    @Override
                    protected void onPostExecute(WODAddMyAccountResponse response) {
                        dialog.dismiss();
                        // The header code is compared as the string "200"; a null response falls
                        // through to the status checks.
                        if (response != null && "200".equalsIgnoreCase(response.getHeader().getCode())) {
                            SharedPreferences.Editor editor = pref.edit();
                            // Cached name is "first last" with a single space, e.g. "Ann" and
                            // "Lee" give "Ann Lee".
                            editor.putString("USERNAME", wodUser.getUser().getFirst_name()
                                    + " " + wodUser.getUser().getLast_name());
                            editor.putString("USERID", wodUser.getUser().getUser_id());
                            editor.putString("EMAILID", wodUser.getUser().getEmail());
                            editor.apply();
                            // apply() updates the in-memory preferences at once, so these reads
                            // see the values just written even before they reach disk.
                            Core.setNameAndEmail(pref.getString("USERNAME", ""), pref.getString("EMAILID", ""));
                            Toast.makeText(getActivity(),"Your details updated successfully",Toast.LENGTH_LONG).show();
                        }
                        else if (getHttpStatus() == HttpStatus.UNAUTHORIZED){
                            Utils.handleFailure(getActivity(),pref);
                        }else {
                            // Any other failure restores the four loaded values, so the next
                            // unchanged check compares the fields against what the server still
                            // holds.
                            wodUser.getUser().setFirst_name(loaded[0]);
                            wodUser.getUser().setLast_name(loaded[1]);
                            wodUser.getUser().setPhone_number(loaded[2]);
                            wodUser.getUser().setGender(loaded[3]);
                            Utils.error("Error","Failed to update your details, try again later",getActivity());
                        }

                    }
                }.execute(wodUser);
            }
        });

        profileImageview = (CircleImageView) rootView.findViewById(R.id.profileImageview);
        profileImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage permission is checked before the photo dialog is offered; the camera
                // permission is checked only later, when the camera option is picked.
                if (ContextCompat.checkSelfPermission(myContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    // Permission is not granted
                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(myContext,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Show an explanation to the user; the permission is requested again
                        // when the user taps the action.
                        Snackbar snackbar = Snackbar
                                .make(mLayout, getResources().getString(R.string.storage_permission),
                                        Snackbar.LENGTH_INDEFINITE)
                                .setAction("OK", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Requested through the fragment, so the result arrives in
                                        // this fragment's onRequestPermissionsResult and reopens
                                        // the photo dialog once granted.
                                        requestPermissions(
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                REQUEST_WRITE_STORAGE_PERMISSION);
                                    }
                                });

                        snackbar.setActionTextColor(Color.parseColor("#4FB520"));
                        snackbar.show();

                    } else {
                        // No explanation needed, we can request the permission.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_WRITE_STORAGE_PERMISSION);
                    }
                }else {
                    // Permission is already available, show the profile photo options
                    showChangeProfileAlert();
                }
            }
        });
        // The first load starts as soon as the view exists; the result callback fills the views
        // found above.
        getMyAccountDetails();
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }
    /** Method to check the null value */
    private String getNonNullString(String param) {
        return param != null ? param : "";
    }

    /**
     * Accepts 10 or 11 ASCII digits that are not all zero. "0000000000" passes the pattern but
     * parses to 0 and is rejected; 11 digits always fit in a long, so parseLong cannot overflow
     * here.
     */
    private boolean validatePhoneNumber(String phoneNo) {
        if (!phoneNo.matches("\\d{10,11}"))
            return false;
        else if(Long.parseLong(phoneNo) == 0)
            return false;
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @SuppressLint("StaticFieldLeak")
    public void getMyAccountDetails() {
        // Hiding both layouts first means a retry never shows stale fields or the retry button
        // while the request runs.
        retryLayout.setVisibility(View.GONE);
        myAccountLayout.setVisibility(View.GONE);
        (new WODMyAccountTask(pref) {

            ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = ProgressDialog.show(getActivity(), "",
                        "Retrieving your details.", true);
            }

            @Override
            protected void onPostExecute(WODGetUserResponse response) {
                dialog.dismiss();
                try {
                    if (response != null && "200".equals(response.getHeader().getCode())) {
                        myAccountLayout.setVisibility(View.VISIBLE);
                        // wodUser is assigned only here, and the submit handler compares the form
                        // against this object.
                        wodUser = response.getData();
                        firstNameEditTxt.setText(response.getData().getUser().getFirst_name());
                        lastNameEditTxt.setText(response.getData().getUser().getLast_name());
                        emailIdEditTxt.setText(response.getData().getUser().getEmail());
                        phoneNoEditTxt.setText(response.getData().getUser().getPhone_number());
                        // Fields below run only when an image URL is present, so IMAGE_URL and
                        // USERNAME are cached only for users with an image.
                        if (response.getData().getUser().getImage_url() != null) {
                            try {
                                progressBar.setVisibility(View.VISIBLE);
                                // Uri.encode leaves letters, digits and these characters as they
                                // are and percent-encodes the rest, e.g. "a b.png" becomes
                                // "a%20b.png". Because '%' is allowed, existing escapes are not
                                // encoded twice.
                                final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
                                Uri imgUri = Uri.parse(Uri.encode(response.getData().getUser()
                                        .getImage_url(), ALLOWED_URI_CHARS));
                                // Picasso decodes to 300 by 300 with a centre crop and shows the
                                // default profile drawable while loading and on error; the
                                // progress bar stays visible until one of the callbacks hides it.
                                Picasso.with(myContext.getApplicationContext())
                                        .load(imgUri)
                                        .error(R.drawable.profile)
                                        .resize(300,300)
                                        .centerCrop()
                                        .placeholder(R.drawable.profile)
                                        .into(profileImageview, new ImageLoadedCallback(progressBar) {
                                            @Override
                                            public void onSuccess() {
                                                // Inside this subclass, progressBar resolves to the
                                                // field inherited from ImageLoadedCallback, which
                                                // holds the same bar passed to its constructor.
                                                if (progressBar != null) {
                                                    progressBar.setVisibility(View.GONE);
                                                }
                                            }

                                            @Override
                                            public void onError() {
                                                if (progressBar != null) {
                                                    progressBar.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("IMAGE_URL", response.getData().getUser().getImage_url());
                                editor.putString("USERNAME", response.getData().getUser().getFirst_name()
                                        + " " + response.getData().getUser().getLast_name());
                                editor.apply();
                            } catch (Exception ignored) {

                            }
                        }

                        // Codes are matched in any case; any other value, including null, leaves
                        // both gender buttons unchecked.
                        if ("M".equalsIgnoreCase(response.getData().getUser().getGender())){
                            radioSexGroup.check(R.id.maleRadioButton);
                        }else if ("F".equalsIgnoreCase(response.getData().getUser().getGender())){
                            radioSexGroup.check(R.id.femaleRadioButton);
                        }else {
                            radioSexGroup.clearCheck();
                        }

                    }else
                    if(getHttpStatus() == HttpStatus.UNAUTHORIZED) {
                        myAccountLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.GONE);
                        Utils.handleFailure(getActivity(), pref);
                    }else {
                        myAccountLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(getHttpStatus() == HttpStatus.UNAUTHORIZED) {
                        myAccountLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.GONE);
                        Utils.handleFailure(getActivity(), pref);
                    }else {
                        myAccountLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }).execute("");
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent){
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Codes 0 and 1 are those passed to startActivityForResult by openCamera and by the
        // gallery option; other codes are ignored.
        switch(requestCode) {
            case 0:
                if(resultCode == Activity.RESULT_OK){
                    // The capture task receives the static file name set in openCamera, which is
                    // why that name is kept in a static field.
                    new WODProfileImageLoadingTask() {
                        ProgressDialog dialog;
                        @Override
                        protected void onPreExecute() {
                            dialog = ProgressDialog.show(getActivity(), "",
                                    "Loading image.", true);
                        }

                        @Override
                        protected void onPostExecute(File response) {
                            dialog.dismiss();
                            try{
                                if(response != null) {
                                    // The decoded bitmap is kept in bm and shown only if the
                                    // upload then succeeds.
                                    bm = BitmapFactory.decodeFile(response.getAbsolutePath());

                                    imageUploader(response.getAbsolutePath());
                                }else {
                                    Toast.makeText(getActivity(), "Error while capturing image.", Toast.LENGTH_LONG).show();
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "Error while capturing image.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }.execute(profileImage);
                }
                break;
            case 1:
                if(resultCode == Activity.RESULT_OK){
                    // The gallery result carries a content URI; the upload needs a file path,
                    // which getPath resolves from MediaStore.
                    Uri selectedImageUri = imageReturnedIntent.getData();
                    String imagePath = getPath(selectedImageUri);
                    try {
                        // Decodes at twice the on-screen size of the image view; if decoding
                        // fails, bm keeps its earlier value and the upload still runs.
                        bm = Utils.getBitmapFromUri(selectedImageUri,myContext,profileImageview.getWidth()*2,profileImageview.getHeight()*2);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    imageUploader(imagePath);
                }
                break;
        }
    }

    public String getPath(Uri uri) {
        // Asks the content provider for only the file-path column of the picked image.
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = myContext.getContentResolver().query(uri, projection, null, null, null);
        String picturePath = null;
        // No cursor, no row or no DATA column gives null, which the upload reports as a failure.
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(projection[0]);
            if (cursor.moveToFirst() && columnIndex != -1) {
                picturePath = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        return picturePath;
    }

    /**
     * Picasso callback base that does nothing and keeps a progress bar for the anonymous subclass
     * that overrides both methods.
     */
    private class ImageLoadedCallback implements Callback {
        ProgressBar progressBar;

        ImageLoadedCallback(ProgressBar progBar) {
            progressBar = progBar;
        }
        @Override public void onSuccess() {

        }

        @Override public void onError() {

        }
    }

    private void showChangeProfileAlert() {
        // The positions of this array's items give the switch cases below: 0 camera, 1 gallery, 2
        // remove.
        String[] profileImageSelection = getResources().getStringArray(R.array.profileImageItems);
        new MaterialDialog.Builder(myContext)
                .title("Profile Photo")
                .items(profileImageSelection)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                        // With autoDismiss off, each branch that leaves the dialog dismisses it
                        // itself; when the camera permission is requested with no rationale, the
                        // dialog stays open behind the system prompt.
                        switch (which){
                            case 0:
                                if (ContextCompat.checkSelfPermission(myContext,
                                        Manifest.permission.CAMERA)
                                        != PackageManager.PERMISSION_GRANTED) {

                                    // Permission is not granted
                                    // Should we show an explanation?
                                    if (ActivityCompat.shouldShowRequestPermissionRationale(myContext,
                                            Manifest.permission.CAMERA)) {
                                        // Show an explanation to the user; the permission is requested again
                                        // when the user taps the action.
                                        dialog.dismiss();
                                        Snackbar snackbar = Snackbar
                                                .make(mLayout, getResources().getString(R.string.camera_permission),
                                                        Snackbar.LENGTH_INDEFINITE)
                                                .setAction("OK", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // The grant comes back through
                                                        // onRequestPermissionsResult, which starts the
                                                        // camera directly.
                                                        requestPermissions(new String[]{Manifest.permission.CAMERA},
                                                                REQUEST_CAMERA_PERMISSION);
                                                    }
                                                });

                                        snackbar.setActionTextColor(Color.parseColor("#4FB520"));
                                        snackbar.show();

                                    } else {
                                        // No explanation needed, we can request the permission.
                                        requestPermissions(new String[]{Manifest.permission.CAMERA},
                                                REQUEST_CAMERA_PERMISSION);
                                    }
                                }else {
                                    // Permission is already available, start camera
                                    dialog.dismiss();
                                    openCamera();
                                }
                                break;
                            case 1:
                                dialog.dismiss();

                                //open gallery for user to choose profile image
                                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                intent.setType("image/*");
                                // Request code 1 routes the gallery pick to the second case of
                                // onActivityResult.
                                startActivityForResult(Intent.createChooser(intent, "Open with"), 1);
                                break;
                            case 2:
                                // remove user image from server
                                dialog.dismiss();
                                removeUserImage();
                                break;
                        }
                    }
                })
                .positiveText("Cancel")
                .canceledOnTouchOutside(false)
                .autoDismiss(false)
                .positiveColor(Color.parseColor("#027AFF"))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
    private void openCamera() {
        // Without a camera feature, nothing is started and a toast is shown instead.
        boolean isCameraAvailable = myContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA);
        if (isCameraAvailable) {
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Each capture gets a new random file name, and the camera result reads the same name
            // back, even when the view is created again meanwhile. Because the field is static,
            // every instance shares it. The capture goes to the cache directory under that name.
            // The authority passed to FileProvider must equal the one the app declares for its
            // provider, or getUriForFile throws.
            profileImage = getImageFileName();
            File mFile = new File(Utils.getCacheDirectory(getActivity()), profileImage);
            Uri uriSavedImage = FileProvider.getUriForFile(myContext,
                    myContext.getApplicationContext().getPackageName() + ".provider", mFile);
            if(!mFile.exists()){
                try {
                    // A failure to create the file is only logged; the capture intent is still
                    // sent with the same URI.
                    mFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // With EXTRA_OUTPUT set, the camera writes the full image to the given URI.
            i.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);

            // Request code 0 routes the result to the camera case of onActivityResult.
            startActivityForResult(i,0);
        } else {
            Toast.makeText(myContext.getBaseContext(), "Camera is not available.", Toast.LENGTH_LONG).show();
        }
    }


    private String getImageFileName(){
        // A random UUID is 36 characters, so each name is 40 characters, e.g. 36 hex digits and
        // dashes followed by ".png".
        return UUID.randomUUID().toString() + ".png";
    }


    @SuppressLint("StaticFieldLeak")
    protected void removeUserImage() {
        new WODRemoveUserImage(pref) {

            ProgressDialog dialog = new ProgressDialog(myContext.getBaseContext());

            @Override
            protected void onPreExecute() {
                dialog = ProgressDialog.show(getActivity(), "", AUTH_PROGRESS_MSG, true);
            }

            @Override
            protected void onPostExecute(Boolean response) {
                dialog.dismiss();

                if (response) {
                    // reset profile image
                    profileImageview.setImageResource(R.drawable.profile);
                    Toast.makeText(getActivity(),"Profile image removed successfully",Toast.LENGTH_LONG).show();
                    SharedPreferences.Editor prefEdit = pref.edit();
                    prefEdit.remove("IMAGE_URL");
                    prefEdit.apply();
                }
                else if (getHttpStatus() == HttpStatus.UNAUTHORIZED){
                    Utils.handleFailure(getActivity(),pref);
                }else {
                    Utils.error("Error","Failed to remove profile image",getActivity());
                }

            }
        }.execute("");
    }

    @SuppressLint("StaticFieldLeak")
    protected void imageUploader(String profileImage) {
        new WODImageUploaderTask(pref, getActivity()) {

            ProgressDialog dialog = new ProgressDialog(myContext.getBaseContext());

            @Override
            protected void onPreExecute() {
                dialog = ProgressDialog.show(getActivity(), "", AUTH_PROGRESS_MSG, true);
            }

            @Override
            protected void onPostExecute(Boolean response) {
                dialog.dismiss();

                if (response) {
                    // Shows the bitmap decoded before the upload, so the view changes only after
                    // the server accepts the image.
                    profileImageview.setImageBitmap(bm);
                    Toast.makeText(getActivity(),"Profile image updated successfully",Toast.LENGTH_LONG).show();
                }
                else if (getHttpStatus() == HttpStatus.UNAUTHORIZED){
                    Utils.handleFailure(getActivity(),pref);
                }else {
                    Utils.error("Error","Failed to update profile image",getActivity());
                }

            }
        }.execute(profileImage);
    }

    public void hideSoftKeyboard() {
        // Without a focused view there is no window token to pass, so nothing is done.
        if(myContext.getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) myContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(myContext.getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE_PERMISSION:
                // Request for storage permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission has been granted. Show the profile photo options.
                    showChangeProfileAlert();
                }
                break;
            case REQUEST_CAMERA_PERMISSION:
                // Request for camera permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission has been granted. Start camera.
                    openCamera();
                }
                break;
            default:
                // Codes other than the two requested here go to the default Fragment handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

                break;
        }

    }
}

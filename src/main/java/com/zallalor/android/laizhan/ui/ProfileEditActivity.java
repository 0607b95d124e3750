/*
 * Edits the signed-in user's profile and, when launched with the apply flag, collects the fields
 * needed to apply for a role. onCreate fills the form from the current account, and pickers for
 * birthday, city, games, stores and photos write raw values into view tags or the attachment list
 * while the text shows readable names. The menu action runs saveAccountInfo, which validates the
 * form, copies it into a clone of the account and starts ProfileTask. That task uploads new
 * images, calls the profile update, then finishes the screen or opens the apply step. Which slot a
 * chosen image fills depends on mChoosePortrait, set just before each action sheet opens.
 */
package com.zallalor.android.laizhan.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.baoyz.actionsheet.ActionSheet;
import com.zallalor.android.laizhan.Constants;
import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.manager.updatepersoninfomanager.UpdatePersonInfoManager;
import com.zallalor.android.laizhan.manager.uploadmanager.UploadManager;
import com.zallalor.android.laizhan.model.Attachment;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;
import com.zallalor.android.laizhan.ui.adapter.ImageAdapter;
import com.zallalor.android.laizhan.ui.dialog.ProgressDialogFrag;
import com.zallalor.android.laizhan.util.DBHelper;
import com.zallalor.android.laizhan.util.ModelUtils;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One object acts as listener for the action sheet, grid item taps, the date picker and clicks on
 * the picker-backed inputs, so each callback tells its sources apart by tag or view id.
 */
public class ProfileEditActivity extends BaseActivity implements
        ActionSheet.ActionSheetListener, AdapterView.OnItemClickListener,
        DatePickerDialog.OnDateSetListener, View.OnFocusChangeListener, View.OnClickListener {

    private static final String TAG = "ProfileEditActivity";

    /**
     * Boolean intent extra; when true the title changes, the menu shows the next-step action,
     * extra fields become required and a successful save opens ApplyRoleActivity instead of
     * finishing.
     */
    public static final String PARAM_APPLY = "ProfileEditActivity:apply";

    private static final String DATEPICKER_TAG = "datepicker";

    /**
     * Request codes for startActivityForResult; onActivityResult branches on them, and
     * REQUEST_APPLY comes back from the apply screen opened after a successful save.
     */
    private static final int REQUEST_APPLY = 1;
    private static final int REQUEST_CITY = 70;
    private static final int REQUEST_GAMES = 71;
    private static final int REQUEST_STORES = 72;
    private static final int REQUEST_PHOTOS = 73;

    @InjectView(R.id.image1)
    ImageView mImageView;

    @InjectView(R.id.gridView) GridView mGridView;
    /**
     * Shows mAttachments in the grid and supplies the empty-slot item whose tap opens the
     * add-photo sheet.
     */
    ImageAdapter mAdapter;

    @InjectView(R.id.input_name) EditText mInputName;
    @InjectView(R.id.input_signature) EditText mInputSignature;
    @InjectView(R.id.input_real_name) EditText mInputRealName;
    @InjectView(R.id.input_cardno) EditText mInputCardNo;

    @InjectView(R.id.input_hourprice) EditText mInputHourPrice;
    @InjectView(R.id.input_dayprice) EditText mInputDayPrice;
    @InjectView(R.id.input_dayprice_view) View mInputDayPriceView;
    @InjectView(R.id.input_dayprice_textview) TextView mInputDayPriceTextView;
    @InjectView(R.id.input_weekprice) EditText mInputWeekPrice;
    @InjectView(R.id.input_weekprice_view) View mInputWeekPriceView;
    @InjectView(R.id.input_weekprice_textview) TextView mInputWeekPriceTextView;
    @InjectView(R.id.input_monthprice) EditText mInputMonthPrice;
    @InjectView(R.id.input_monthprice_view) View mInputMonthPriceView;
    @InjectView(R.id.input_monthprice_textview) TextView mInputMonthPriceTextView;

    @InjectView(R.id.input_sex) EditText mInputSex;
    @InjectView(R.id.input_occupation) EditText mInputOccupation;
    @InjectView(R.id.input_city) EditText mInputCity;
    @InjectView(R.id.input_birthday) EditText mInputBirthday;
    @InjectView(R.id.input_age) EditText mInputAge;
    @InjectView(R.id.input_constellation) EditText mInputConstellation;
    @InjectView(R.id.input_hobbies) EditText mInputHobbies;
    @InjectView(R.id.input_height) EditText mInputHeight;
    @InjectView(R.id.input_games) EditText mInputGames;
    @InjectView(R.id.input_stores) EditText mInputStores;

    /**
     * The extra photos, handed to the adapter, the preview screen and ProfileTask; only the first
     * four entries are saved, into photo slots 2 to 5.
     */
    final ArrayList<Attachment> mAttachments = new ArrayList<Attachment>();

    /**
     * Holds the selected birthday: seeded from the account, rewritten by onDateSet, and used as
     * the date picker's starting date.
     */
    final Calendar calendar = Calendar.getInstance();
    DatePickerDialog datePickerDialog;

    /**
     * Indexed by getAstro from 0 to 12; the first and last entries hold the same sign so that
     * early January and late December both land on it.
     */
    String[] ASTRO = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };

    DateFormat mDateFormat = DateFormat.getDateInstance();

    /**
     * Chooses where the next chosen image goes: true for the portrait, false for a new grid photo;
     * saved across recreation because the chooser result can arrive after the activity is rebuilt.
     */
    boolean mChoosePortrait;

    /**
     * The portrait picked in this session; null means photo1 keeps its current value when saving.
     */
    ChosenImage mChosenImage;

    /**
     * Non-null only while a save is running; saveAccountInfo ignores new requests until
     * onPostExecute or onCancelled clears it.
     */
    ProfileTask mUpdateProfileTask;

    ProgressDialogFrag mProgressDialog;

    boolean mIsApplying;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_edit);

        ButterKnife.inject(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Read once here; onCreateOptionsMenu, the validation in saveAccountInfo and the task's
        // success path all branch on it.
        mIsApplying = getIntent().getBooleanExtra(PARAM_APPLY, false);
        if (mIsApplying) {
            setTitle(R.string.activity_apply_role0);
        }

        // After recreation, restores the image target and reattaches this activity as listener to
        // any date picker fragment the fragment manager brought back, so a date chosen after
        // rotation still reaches onDateSet.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("choose_portrait")) {
                mChoosePortrait = savedInstanceState.getBoolean("choose_portrait");
            }

            DatePickerDialog dpd = (DatePickerDialog) getSupportFragmentManager()
                    .findFragmentByTag(DATEPICKER_TAG);
            if (dpd != null) {
                dpd.setOnDateSetListener(this);
            }
        }

        mImageView.setImageResource(R.drawable.default_user);


        mAdapter = new ImageAdapter(this, mAttachments);
        mAdapter.enableEmpty(4);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);

        SAccountModel account = AccountInfo.getInstance().getCurrentUser();
        Log.d(TAG, "onCreate " + account);

        // 头像
        ImageLoader.getInstance().displayImage(
                account.photo1, mImageView, Constants.USER_PORTRAIT_DISPLAY_OPTIONS);

        // 照片列表
        mAttachments.addAll(ModelUtils.getAllPhotos(account, false));

        mInputName.setText(account.username);
        mInputSignature.setText(account.signature);
        // Empty or "0" shows the first label, any other value the second; the field is disabled
        // because this screen never edits sex.
        mInputSex.setText(TextUtils.isEmpty(account.sex) || account.sex.equals("0") ? "女" : "男");
        mInputSex.setEnabled(false);
        mInputRealName.setText(account.realname);
        mInputCardNo.setText(account.cardno);
        mInputOccupation.setText(account.job);
        mInputCity.setText(DBHelper.queryCityName(account.city));
        // The tag keeps the raw city id that is saved and passed to the city list, while the text
        // shows the name looked up from it.
        mInputCity.setTag(account.city);
        // The birthday is stored as epoch milliseconds in a string; only a positive value seeds
        // the calendar and sets the tag, otherwise the tag stays null and a save without picking a
        // date sends a null birthday.
        long birthday = ModelUtils.parseLong(account.birthday);
        if (birthday > 0) {
            calendar.setTimeInMillis(birthday);
            mInputBirthday.setText(mDateFormat.format(new Date(birthday)));
            mInputBirthday.setTag(account.birthday);
        }
        mInputAge.setText(account.age);
        // Age and constellation are derived from the birthday in onDateSet, so both inputs are
        // read-only.
        mInputAge.setEnabled(false);
        mInputHourPrice.setText(account.hourPrice);
        mInputDayPrice.setText(account.dayPrice);
        mInputWeekPrice.setText(account.weekPrice);
        mInputMonthPrice.setText(account.monthPrice);
        // With sex empty or "0", only the hourly price is shown. Hidden price fields still hold the
        // loaded values and are still sent on save.
        if (TextUtils.isEmpty(account.sex) || account.sex.equals("0"))
        {
            mInputDayPrice.setVisibility(View.GONE);
            mInputDayPriceView.setVisibility(View.GONE);
            mInputDayPriceTextView.setVisibility(View.GONE);
            mInputWeekPrice.setVisibility(View.GONE);
            mInputWeekPriceView.setVisibility(View.GONE);
            mInputWeekPriceTextView.setVisibility(View.GONE);
            mInputMonthPrice.setVisibility(View.GONE);
            mInputMonthPriceView.setVisibility(View.GONE);
            mInputMonthPriceTextView.setVisibility(View.GONE);
        }
        else
        {
            mInputDayPrice.setVisibility(View.VISIBLE);
            mInputDayPriceView.setVisibility(View.VISIBLE);
            mInputDayPriceTextView.setVisibility(View.VISIBLE);
            mInputWeekPrice.setVisibility(View.VISIBLE);
            mInputWeekPriceView.setVisibility(View.VISIBLE);
            mInputWeekPriceTextView.setVisibility(View.VISIBLE);
            mInputMonthPrice.setVisibility(View.VISIBLE);
            mInputMonthPriceView.setVisibility(View.VISIBLE);
            mInputMonthPriceTextView.setVisibility(View.VISIBLE);
        }
        mInputConstellation.setText(account.constellation);
        mInputConstellation.setEnabled(false);
        mInputHobbies.setText(account.hobby);
        mInputHeight.setText(account.height);
        // Games and stores follow the city pattern: formatted names in the text, the raw id string
        // in the tag.
        mInputGames.setText(DBHelper.formatGameIds(account.games));
        mInputGames.setTag(account.games);
        mInputStores.setText(DBHelper.formatStoreIds(account.stores));
        mInputStores.setTag(account.stores);

        // Built once with the calendar as it stands after loading, so it opens on the stored
        // birthday or on today when there is none.
        datePickerDialog = DatePickerDialog.newInstance(this, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                .get(Calendar.DAY_OF_MONTH), false);
        datePickerDialog.setCloseOnSingleTapDay(true);

        // Not focusable, so a tap reaches onClick and opens a picker instead of the keyboard.
        mInputBirthday.setFocusable(false);
        mInputCity.setFocusable(false);
        mInputGames.setFocusable(false);
        mInputStores.setFocusable(false);

        mInputBirthday.setOnClickListener(this);
        mInputCity.setOnClickListener(this);
        mInputGames.setOnClickListener(this);
        mInputStores.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches the taps on the four picker-backed inputs by view id; other ids do nothing.
        switch (view.getId()) {
            case R.id.input_birthday: {
                Calendar cal = Calendar.getInstance();
                // Caps the year range at the lower of last year and the dialog's own maximum, so
                // the current year can never be picked; with the current year as Y, the range ends
                // at Y-1 unless the dialog's maximum is already lower.
                int maxYear = cal.get(Calendar.YEAR)-1;
                maxYear = (maxYear < datePickerDialog.getMaxYear()) ? maxYear : datePickerDialog.getMaxYear();
                datePickerDialog.setYearRange(datePickerDialog.getMinYear(), maxYear);
                datePickerDialog.show(getSupportFragmentManager(), "datepicker");
                break;
            }
            case R.id.input_city: {
                Intent intent = new Intent(this, CityListActivity.class);
                // Each list screen receives the current raw id string from the tag and returns its
                // choice under a key read in onActivityResult.
                intent.putExtra("CityListActivity:city", (String) mInputCity.getTag());
                startActivityForResult(intent, REQUEST_CITY);
                break;
            }
            case R.id.input_games: {
                Intent intent = new Intent(this, GameListActivity.class);
                intent.putExtra("GameListActivity:games", (String) mInputGames.getTag());
                startActivityForResult(intent, REQUEST_GAMES);
                break;
            }
            case R.id.input_stores: {
                Intent intent = new Intent(this, StoreListActivity.class);
                intent.putExtra("StoreListActivity:stores", (String) mInputStores.getTag());
                startActivityForResult(intent, REQUEST_STORES);
                break;
            }
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month,
                          int day) {
        // Sets the birthday, then derives the age and constellation from it so all three fields
        // change together.
        calendar.set(year, month, day);
        mInputBirthday.setText(mDateFormat.format(calendar.getTime()));
        // Stored in the same millisecond-string form that onCreate parses, so saveAccountInfo can
        // send the tag unchanged.
        mInputBirthday.setTag(String.valueOf(calendar.getTimeInMillis()));
        mInputAge.setText(getAge(calendar.getTime()));
        // the picker's month is zero-based, getAstro expects 1..12
        mInputConstellation.setText(getAstro(month + 1, day));
    }

    /**
     * Computes whole years by subtracting birth year from current year, then subtracting one if
     * this year's birthday has not come yet: for a difference of 30 with the birth month after the
     * current month, or the same month with a later day, it returns "29".
     */
    public String getAge(Date birthDay) {
        Calendar cal = Calendar.getInstance();
        if (cal.before(birthDay)) {
            return null;
        }
        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
        cal.setTime(birthDay);

        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
        int age = yearNow - yearBirth;
        // An earlier current month, or the same month with an earlier day, means the birthday is
        // still ahead this year.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                age--;
            }
        }
        return String.valueOf(age);
    }

    /**
     * Takes a month from 1 to 12; a day before that month's cutoff moves back one sign. For month
     * 3 day 10 the cutoff arr[2] is 21, so the index drops from 3 to 2; for month 12 day 25 the
     * cutoff 22 is passed and the index stays 12.
     */
    private String getAstro(int month, int day) {
        // arr[m-1] is the first day of month m that belongs to the later sign.
        int[] arr = new int[] { 20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22 };
        int index = month;
        if (day < arr[month - 1]) {
            index = index - 1;
        }
        return ASTRO[index];
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A tap on the adapter's empty placeholder, matched by identity, offers to add a photo; a
        // tap on a real photo opens the preview with the whole list.
        Attachment att = (Attachment) adapterView.getItemAtPosition(position);
        if (att != null) {
            if (att == ImageAdapter.EMPTY_ATTACHMENT) {
                // Cleared before the sheet opens so the chosen image becomes a grid photo instead
                // of replacing the portrait.
                mChoosePortrait = false;
                ActionSheet
                        .createBuilder(this, getSupportFragmentManager())
                        .setTag("add-photo")
                        .setCancelButtonTitle(R.string.btn_cancel)
                        .setOtherButtonTitles(
                                getString(R.string.take_photo),
                                getString(R.string.pick_photo))
                        .setCancelableOnTouchOutside(true).setListener(this)
                        .show();
            } else {
                // The preview gets the full list and the tapped position; on RESULT_OK it returns
                // the list that replaces mAttachments.
                Intent intent = new Intent(this, ImagePreviewActivity.class);
                intent.putParcelableArrayListExtra(
                        "ImagePreviewActivity:images", mAttachments);
                intent.putExtra("ImagePreviewActivity:index", position);
                startActivityForResult(intent, REQUEST_PHOTOS);
            }
        }
    }

    @OnClick(R.id.image1)
    void chooseImage() {
        // Set before the sheet opens so onImageChosen puts the result into the portrait.
        mChoosePortrait = true;

        ActionSheet
                .createBuilder(this, getSupportFragmentManager())
                .setTag("add-photo")
                .setCancelButtonTitle(R.string.btn_cancel)
                .setOtherButtonTitles(getString(R.string.take_photo),
                        getString(R.string.pick_photo))
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Both image sheets use this tag; the sheet's index picks which request code is handed to
        // chooseImage(int), which this class calls but does not define.
        if (actionSheet.getTag().equals("add-photo")) {
            // first button takes a photo, second picks one from the gallery
            chooseImage(index == 0 ? 294 : 291);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for city, games and stores replace both the shown name and the raw id in the
        // tag; a canceled result leaves them unchanged.
        if (requestCode == REQUEST_CITY) {
            if (resultCode == RESULT_OK) {
                String city = data.getStringExtra("city");
                mInputCity.setText(DBHelper.queryCityName(city));
                mInputCity.setTag(city);
            }
        } else if (requestCode == REQUEST_GAMES) {
            if (resultCode == RESULT_OK) {
                String games = data.getStringExtra("games");
                mInputGames.setText(DBHelper.formatGameIds(games));
                mInputGames.setTag(games);
            }
        } else if (requestCode == REQUEST_STORES) {
            if (resultCode == RESULT_OK) {
                String stores = data.getStringExtra("stores");
                mInputStores.setText(DBHelper.formatStoreIds(stores));
                mInputStores.setTag(stores);
            }
        } else if (requestCode == REQUEST_PHOTOS) {
            if (resultCode == RESULT_OK) {
                List<Attachment> array =
                        data.getParcelableArrayListExtra("images");
                // The preview's list replaces the current one entirely, so removals made there
                // take effect here.
                mAttachments.clear();
                mAttachments.addAll(array);
                mAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_APPLY) {
            if (resultCode == RESULT_OK) {
                // The apply step succeeded, so this screen closes too.
                finish();
            }
        }

        // Every result, matched above or not, is still passed to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        // The chooser callback then touches views, so the work is posted to the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mChoosePortrait) {
                    mChosenImage = image;
                    // Only the thumbnail is decoded for display; the original file is what
                    // ProfileTask uploads later.
                    Bitmap bitmap = BitmapFactory.decodeFile(image
                            .getFileThumbnail());
                    mImageView.setImageBitmap(bitmap);

                } else { // 普通照片
                    // A new grid photo gets its size from the chooser's media info, which
                    // ProfileTask sends as that slot's width and height.
                    Attachment att = new Attachment(new File(image.getFilePathOriginal()));
                    att.setWidth(ModelUtils.parseInteger(image.getMediaWidth()));
                    att.setHeight(ModelUtils.parseInteger(image.getMediaHeight()));

                    mAdapter.add(att);
                }
            }

        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so a chooser result that arrives after recreation still goes to the right slot.
        outState.putBoolean("choose_portrait", mChoosePortrait);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The apply flow shows a next-step action and the plain edit flow a done action;
        // onOptionsItemSelected saves for either.
        if (mIsApplying) {
            menuInflater.inflate(R.menu.next, menu);
        } else {
            menuInflater.inflate(R.menu.done, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both menu ids trigger the same save; the superclass still sees every item, including the
        // home-as-up button.
        if (id == R.id.menu_done || id == R.id.menu_next_step) {
            saveAccountInfo();
        }
        return super.onOptionsItemSelected(item);
    }

    void saveAccountInfo() {
        // Ignores the request while a save is still running, so repeated taps start one task.
        if (mUpdateProfileTask == null) {
            SAccountModel account = AccountInfo.getInstance().getCurrentUser();
            String username = mInputName.getText().toString();
            String realname = mInputRealName.getText().toString();
            String idcard = mInputCardNo.getText().toString();
            String job = mInputOccupation.getText().toString();
            // City, games and stores are read from the tags, not the text, so the raw ids are
            // sent.
            String city = (String) mInputCity.getTag();
            // The same parsed height is checked twice below: against 1 to 300 when applying, and
            // against 0 to 300 whenever the field has text.
            int height = ModelUtils.parseInteger(
                    mInputHeight.getText().toString());
            String games = (String) mInputGames.getTag();
            String stores = (String) mInputStores.getTag();
            String signature = mInputSignature.getText().toString();
            String jobname = mInputOccupation.getText().toString();
            String hourprice = mInputHourPrice.getText().toString();
            String dayprice = mInputDayPrice.getText().toString();
            String weekprice = mInputWeekPrice.getText().toString();
            String monthprice = mInputMonthPrice.getText().toString();

            if (TextUtils.isEmpty(username)) {
                Toast.makeText(this, R.string.pls_input_nickname, Toast.LENGTH_SHORT).show();
                return;
            }

            // The signature is optional but may have at most 20 characters.
            if (!TextUtils.isEmpty(signature) && signature.length() > 20) {
                Toast.makeText(this, R.string.pls_input_valid_signature, Toast.LENGTH_SHORT).show();
                return;
            }

            // 申请时必须要的数据

            boolean hasListedPhotos = !TextUtils.isEmpty(account.photo1)
                    || mChosenImage != null;
            if (mIsApplying && !hasListedPhotos) {
                Toast.makeText(this, R.string.pls_select_photo, Toast.LENGTH_SHORT).show();
                return;
            }

            if (mIsApplying && TextUtils.isEmpty(realname)) {
                Toast.makeText(this, R.string.pls_input_realname, Toast.LENGTH_SHORT).show();
                return;
            }

            // Applying requires an 18-character card number; its format is checked further down.
            if (mIsApplying && (TextUtils.isEmpty(idcard)
                    || idcard.length() != 18)) {
                Toast.makeText(this, R.string.pls_input_valid_cardno, Toast.LENGTH_SHORT).show();
                return;
            }

            if (mIsApplying && TextUtils.isEmpty(jobname)) {
                Toast.makeText(this, R.string.pls_input_job, Toast.LENGTH_SHORT).show();
                return;
            }

            if (mIsApplying && TextUtils.isEmpty(city)) {
                Toast.makeText(this, R.string.pls_select_city, Toast.LENGTH_SHORT).show();
                return;
            }

            // Applying needs a height from 1 to 300; zero passes only the later check for the
            // plain edit flow.
            if (mIsApplying && (height <= 0 || height > 300)) {
                Toast.makeText(this, R.string.pls_input_validate_height, Toast.LENGTH_SHORT).show();
                return;
            }

            if (mIsApplying && TextUtils.isEmpty(games)) {
                Toast.makeText(this, R.string.pls_select_game, Toast.LENGTH_SHORT).show();
                return;
            }

            // Any non-empty card number is checked fully, applying or not: 18 characters, the
            // first 17 digits, the last a digit or X in either case, and characters 6 to 13 a
            // valid yyyyMMdd date.
            if (!TextUtils.isEmpty(idcard)) {
                if (idcard.length() != 18) {
                    Toast.makeText(this, R.string.pls_input_valid_cardno, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Single-character strings compare by character code, so anything below "0" or
                // above "9" is not a digit.
                String lastchar = idcard.substring(17,18);
                if (!lastchar.equals("X") && !lastchar.equals("x")
                    && (lastchar.compareTo("0") < 0
                        || lastchar.compareTo("9") > 0)) {
                    Toast.makeText(this, R.string.pls_input_valid_cardno, Toast.LENGTH_SHORT).show();
                    return;
                }

                for (int i=0; i<17; ++i) {
                    String str = idcard.substring(i,i+1);
                    if ((str.compareTo("0") < 0)
                            || (str.compareTo("9") > 0)) {
                        Toast.makeText(this, R.string.pls_input_valid_cardno, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                String strBirth = idcard.substring(6, 14);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                // Strict parsing rejects out-of-range parts such as a day of 32 instead of rolling
                // them into the next month.
                sdf.setLenient(false);
                try {
                    sdf.parse(strBirth);
                } catch(ParseException pe) {
                    Toast.makeText(this, R.string.pls_input_valid_cardno, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // The occupation, when given, may have at most 5 characters.
            if (!TextUtils.isEmpty(jobname) && jobname.length() > 5) {
                Toast.makeText(this, R.string.pls_input_valid_occupation, Toast.LENGTH_SHORT).show();
                return;
            }

            if (!TextUtils.isEmpty(mInputHeight.getText().toString()) && (height < 0
                    || height > 300)) {
                Toast.makeText(this, R.string.pls_input_validate_height, Toast.LENGTH_SHORT).show();
                return;
            }

            // Changes go to a clone, so the current user object is not modified by the save
            // itself.
            SAccountModel newAccount = account.clone();
            newAccount.serverid = account.serverid;
            newAccount.accountid = account.accountid;
            newAccount.password = account.password;
            newAccount.username = username;
            newAccount.signature = mInputSignature.getText().toString();
            newAccount.realname = realname;
            newAccount.cardno = idcard;
            newAccount.birthday = (String) mInputBirthday.getTag();
            newAccount.age = mInputAge.getText().toString();
            newAccount.constellation = mInputConstellation.getText().toString();
            newAccount.job = job;
            newAccount.constellation = mInputConstellation.getText().toString();
            newAccount.city = city;
            newAccount.hobby = mInputHobbies.getText().toString();
            newAccount.height = String.valueOf(height);
            newAccount.games = games;
            newAccount.stores = stores;
            newAccount.hourPrice = hourprice;
            newAccount.dayPrice = dayprice;
            newAccount.weekPrice = weekprice;
            newAccount.monthPrice = monthprice;

            // The task receives the clone, the new portrait and the live attachment list; the
            // field set here blocks further saves until the task ends.
            mUpdateProfileTask = new ProfileTask(
                    newAccount, mChosenImage, mAttachments);
            mUpdateProfileTask.execute();
        }

    }

    /**
     * Runs the save off the UI thread: optional portrait upload, then photo slots 2 to 5, then the
     * profile update. The first failing upload returns its response at once and the profile update
     * is skipped. The result is handled on the UI thread, where the busy field is cleared.
     */
    private class ProfileTask extends AsyncTask<Void, Void, SResponseModel> {

        SAccountModel mAccountInfo;
        ChosenImage mPhoto1;
        List<Attachment> mPhotos;

        /**
         * Keeps the values to send; the attachment list is the activity's own list, not a copy.
         */
        public ProfileTask(SAccountModel accountInfo, ChosenImage photo1, List<Attachment> attachments) {
            mAccountInfo = accountInfo;
            mPhoto1 = photo1;
            mPhotos = attachments;
        }

        @Override
        protected void onPreExecute() {
            // Shown before the background work starts and dismissed in onPostExecute or
            // onCancelled.
            mProgressDialog = ProgressDialogFrag.newInstance();
            mProgressDialog.show(getSupportFragmentManager(), "progress");
        }

        @Override
        protected SResponseModel doInBackground(
                Void... aVoid) {
            SResponseModel response;

            // The same object as mAccountInfo, so the upload results written below also appear in
            // the logged value.
            SAccountModel newAccountInfo = mAccountInfo;

            // 保存修改后的头像
            if (mChosenImage != null) {
                // The uploaded portrait's server value, taken from the first list entry of the
                // response, replaces photo1 together with the image's size.
                response = UploadManager.getInstance().uploadPhoto(newAccountInfo.accountid,
                        mChosenImage.getFilePathOriginal());
                if (response.errorcode != ErrorCodeDefine.KOPERATIONSUCCESS) {
                    return response;
                }

                newAccountInfo.photo1 = (String) response.list.get(0);
                newAccountInfo.width1 = mChosenImage.getMediaWidth();
                newAccountInfo.height1 = mChosenImage.getMediaHeight();
            }

            // Slots 2 to 5 are emptied first so that photos removed from the list are cleared on
            // the server, and only existing list entries refill them.
            newAccountInfo.photo2 = null;
            newAccountInfo.width2 = null;
            newAccountInfo.height2 = null;
            newAccountInfo.photo3 = null;
            newAccountInfo.width3 = null;
            newAccountInfo.height3 = null;
            newAccountInfo.photo4 = null;
            newAccountInfo.width4 = null;
            newAccountInfo.height4 = null;
            newAccountInfo.photo5 = null;
            newAccountInfo.width5 = null;
            newAccountInfo.height5 = null;

            // 保存修改后的照片
            Attachment att;
            // Each slot copies one attachment by position (entries 0 to 3 into slots 2 to 5): an
            // attachment with a local path is uploaded and stores the returned value, and one
            // without keeps its existing URL.
            if (mAttachments.size() > 0) {
                att = mAttachments.get(0);
                if (!TextUtils.isEmpty(att.getLocalPath())) {
                    response = UploadManager.getInstance().uploadPhoto(
                            newAccountInfo.accountid, att.getLocalPath());
                    if (response.errorcode != ErrorCodeDefine.KOPERATIONSUCCESS) {
                        return response;
                    }
                    newAccountInfo.photo2 = (String) response.list.get(0);
                    newAccountInfo.width2 = String.valueOf(att.getWidth());
                    newAccountInfo.height2 = String.valueOf(att.getHeight());
                } else {
                    // Already on the server, so its URL and size are sent unchanged without
                    // another upload.
                    newAccountInfo.photo2 = att.getUrl();
                    newAccountInfo.width2 = String.valueOf(att.getWidth());
                    newAccountInfo.height2 = String.valueOf(att.getHeight());
                }
            }
            // Same rule as the first slot, applied to entry 1 and slot 3.
            if (mAttachments.size() > 1) {
                att = mAttachments.get(1);
                if (!TextUtils.isEmpty(att.getLocalPath())) {
                    response = UploadManager.getInstance().uploadPhoto(
                            newAccountInfo.accountid, att.getLocalPath());
                    if (response.errorcode != ErrorCodeDefine.KOPERATIONSUCCESS) {
                        return response;
                    }
                    newAccountInfo.photo3 = (String) response.list.get(0);
                    newAccountInfo.width3 = String.valueOf(att.getWidth());
                    newAccountInfo.height3 = String.valueOf(att.getHeight());
                } else {
                    newAccountInfo.photo3 = att.getUrl();
                    newAccountInfo.width3 = String.valueOf(att.getWidth());
                    newAccountInfo.height3 = String.valueOf(att.getHeight());
                }
            }
            // Same rule for entry 2 into slot 4.
            if (mAttachments.size() > 2) {
                att = mAttachments.get(2);
                if (!TextUtils.isEmpty(att.getLocalPath())) {
                    response = UploadManager.getInstance().uploadPhoto(
                            newAccountInfo.accountid, att.getLocalPath());
                    if (response.errorcode != ErrorCodeDefine.KOPERATIONSUCCESS) {
                        return response;
                    }
                    newAccountInfo.photo4 = (String) response.list.get(0);
                    newAccountInfo.width4 = String.valueOf(att.getWidth());
                    newAccountInfo.height4 = String.valueOf(att.getHeight());
                } else {
                    newAccountInfo.photo4 = att.getUrl();
                    newAccountInfo.width4 = String.valueOf(att.getWidth());
                    newAccountInfo.height4 = String.valueOf(att.getHeight());
                }

            }
            // Same rule for entry 3 into slot 5; entries past the fourth are never saved.
            if (mAttachments.size() > 3) {
                att = mAttachments.get(3);
                if (!TextUtils.isEmpty(att.getLocalPath())) {
                    response = UploadManager.getInstance().uploadPhoto(
                            newAccountInfo.accountid, att.getLocalPath());
                    if (response.errorcode != ErrorCodeDefine.KOPERATIONSUCCESS) {
                        return response;
                    }
                    newAccountInfo.photo5 = (String) response.list.get(0);
                    newAccountInfo.width5 = String.valueOf(att.getWidth());
                    newAccountInfo.height5 = String.valueOf(att.getHeight());
                } else {
                    newAccountInfo.photo5 = att.getUrl();
                    newAccountInfo.width5 = String.valueOf(att.getWidth());
                    newAccountInfo.height5 = String.valueOf(att.getHeight());
                }
            }

            // 更新服务器的用户信息
            Log.d(TAG, "updatePersonInfo " + mAccountInfo);
            // Reached only if every upload succeeded; its response becomes the task result.
            response = UpdatePersonInfoManager.getInstance()
                    .updatePersonInfo(newAccountInfo);

            return response;
        }

        @Override
        protected void onPostExecute(SResponseModel result) {
            // Cleared first so the user can save again, whatever the result.
            mUpdateProfileTask = null;
            // Allowing state loss lets the dismiss run even if the activity state was already
            // saved while the task ran.
            mProgressDialog.dismissAllowingStateLoss();

            // On success the apply flow moves to the apply screen, whose RESULT_OK later finishes
            // this one, and the edit flow closes; on failure the server's message is shown and the
            // form stays open.
            if (result.errorcode == ErrorCodeDefine.KOPERATIONSUCCESS) {
                if (mIsApplying) {
                    Intent intent = new Intent(ProfileEditActivity.this,
                            ApplyRoleActivity.class);
                    startActivityForResult(intent, REQUEST_APPLY);
                } else {
                    finish();
                }
            } else {
                Toast.makeText(ProfileEditActivity.this, result.message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            // A canceled task also clears the busy field and closes the dialog, so saving can be
            // tried again.
            mUpdateProfileTask = null;
            mProgressDialog.dismissAllowingStateLoss();
        }
    }
}

/*
 * Shows a match banner and an enrollment screen. The user picks a city, then a store in that city,
 * fills one or more EnrollForm entries and submits them. onCreate builds the forms according to
 * the match's apply value, prefills the first form from the current account and starts the city
 * loader. Each city selection restarts the store loader, which reads the selected city in
 * onCreateLoader. enrollCompetition checks the spinners, the team name and the forms, rejects
 * repeated card or phone numbers, and hands the collected SGoMatchModel list to EnrollTask, which
 * saves it in the background and finishes the activity with RESULT_OK on success.
 */
package com.zallalor.android.laizhan.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.etsy.android.grid.util.DynamicHeightImageView;
import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.manager.matchmanager.MatchManager;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SCityModel;
import com.zallalor.android.laizhan.model.SGoMatchModel;
import com.zallalor.android.laizhan.model.SMatchInfo;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.model.SStoreModel;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;
import com.zallalor.android.laizhan.publicdefine.PublicDefine;
import com.zallalor.android.laizhan.ui.dialog.ProgressDialogFrag;
import com.zallalor.android.laizhan.ui.loader.CityLoader;
import com.zallalor.android.laizhan.ui.loader.StoreLoader;
import com.zallalor.android.laizhan.util.ModelUtils;
import com.zallalor.android.laizhan.widget.EnrollForm;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class EnrollMatchActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks {
    /**
     * Callers must put a serializable SMatchInfo under this key; onCreate dereferences it without
     * a null check.
     */
    public static final String PARAM_COMPETITION = "EnrollMatchActivity:competition";
    private static final String TAG = "EnrollMatchActivity";
    @InjectView(R.id.image1)
    DynamicHeightImageView mImageView;
    @InjectView(R.id.container)
    LinearLayout mContainer;
    @InjectView(R.id.spinner1)
    Spinner mCitySpinner;
    @InjectView(R.id.spinner2)
    Spinner mStoreSpinner;
    @InjectView(R.id.edit_text1)
    EditText mNameInput;
    @InjectView(R.id.button1)
    Button mButton;
    @InjectView(R.id.team_name)
    TextView mTeamName;
    /**
     * Loader ids; onCreateLoader and onLoadFinished branch on them to tell the city load from the
     * store load.
     */
    final int CITY_LOADER = 1, STORE_LOADER = 2;
    /**
     * mCities and mStores are the adapters' own backing lists, so they are refilled in place with
     * clear and addAll and never reassigned.
     */
    final List<SCityModel> mCities = new ArrayList<SCityModel>();
    final List<SStoreModel> mStores = new ArrayList<SStoreModel>();
    SMatchInfo mCompetition;
    /**
     * Forms in screen order; index 0 is the individual or captain form and is the only one
     * submitted with flag "1".
     */
    List<EnrollForm> mFormList = new ArrayList<EnrollForm>();
    ArrayAdapter<SCityModel> mCityAdapter;
    ArrayAdapter<SStoreModel> mStoreAdapter;
    /**
     * Non-null while a submission is in flight; enrollCompetition starts no new task until
     * onPostExecute or onCancelled clears it.
     */
    EnrollTask mEnrollTask;
    ProgressDialogFrag mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll);
        ButterKnife.inject(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mCompetition = (SMatchInfo) getIntent().getSerializableExtra(PARAM_COMPETITION);
        Log.d(TAG, "onCreate " + mCompetition);
        setTitle(mCompetition.name);
        // Sets a ratio from the match's stored width and height so the view reserves height before
        // the bitmap arrives; onLoadingComplete replaces it with the real ratio.
        mImageView.setHeightRatio(ModelUtils.getImageRatio(mCompetition.width, mCompetition.height));

        ImageLoader.getInstance().displayImage(mCompetition.photo, mImageView, null, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    DynamicHeightImageView imageView = (DynamicHeightImageView) view;
                    // The double cast avoids integer division: an 800 wide, 400 high bitmap gives
                    // 0.5, where int division would give 0.
                    imageView.setHeightRatio((double)loadedImage.getHeight() / loadedImage.getWidth());
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });

        mCityAdapter = new ArrayAdapter<SCityModel>(this, R.layout.simple_spinner_item, mCities);
        mCityAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        mCitySpinner.setAdapter(mCityAdapter);
        mCitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The old city's stores are cleared at once so they cannot be picked while the new
                // list loads. restartLoader, unlike initLoader, drops the existing store loader so
                // that onCreateLoader runs again with the newly selected city.
                mStores.clear();
                mStoreAdapter.notifyDataSetChanged();
                getSupportLoaderManager().restartLoader(STORE_LOADER, null, EnrollMatchActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mStores.clear();
                mStoreAdapter.notifyDataSetChanged();
            }
        });
        mStoreAdapter = new ArrayAdapter<SStoreModel>(this, R.layout.simple_spinner_item, mStores);
        mStoreAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        mStoreSpinner.setAdapter(mStoreAdapter);

        // hide input field
        if(ModelUtils.parseInteger(mCompetition.apply) == 0){
            // input enroll information
            mFormList.add(addFormView("个人信息"));
            mTeamName.setVisibility(View.GONE);
            mNameInput.setVisibility(View.GONE);
        } else {
            // input team information
            mFormList.add(addFormView("队长"));
            // The two forms labelled optional sit at indices 5 and 6; firstOptionalIndex in
            // enrollCompetition must stay equal to the first of them.
            mFormList.add(addFormView("队员2"));
            mFormList.add(addFormView("队员3"));
            mFormList.add(addFormView("队员4"));
            mFormList.add(addFormView("队员5"));
            mFormList.add(addFormView("队员6（可选）"));
            mFormList.add(addFormView("队员7（可选）"));
        }


        // load current account
        SAccountModel account = AccountInfo.getInstance().getCurrentUser();
        if (account != null) {
            mFormList.get(0).setFields(account);
        }

        // Only the city list loads up front; stores load once a city is selected.
        getSupportLoaderManager().initLoader(CITY_LOADER, null, this);
    }

    /**
     * Appends a titled form to mContainer. Vertical margins are half the horizontal ones, so with
     * a 16px margin two stacked forms are 16px apart, the same as their side insets.
     */
    EnrollForm addFormView(String title) {
        EnrollForm form = new EnrollForm(this);
        int margin = getResources().getDimensionPixelOffset(R.dimen.enrollform_margin);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, margin / 2, margin, margin / 2);
        mContainer.addView(form, lp);
        form.setTitle(title);
        return form;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // An unknown id returns null.
        AsyncTaskLoader loader = null;
        if (id == CITY_LOADER) {
            loader = new CityLoader(this, mCompetition.matchId);

        } else if (id == STORE_LOADER) {
            // The store loader is only restarted from onItemSelected, so a city is selected when
            // this runs.
            SCityModel city = (SCityModel) mCitySpinner.getSelectedItem();
            loader = new StoreLoader(this, mCompetition.matchId, city.code);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        if (loader.getId() == CITY_LOADER) {
            mCities.clear();
            // The cast of data depends on the loader id: cities for CITY_LOADER, stores for
            // STORE_LOADER.
            mCities.addAll((List<SCityModel>) data);
            mCityAdapter.notifyDataSetChanged();

        } else if (loader.getId() == STORE_LOADER) {
            mStores.clear();
            mStores.addAll((List<SStoreModel>) data);
            mStoreAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @OnClick(R.id.button1)
    void enrollCompetition() {
        SCityModel city = (SCityModel) mCitySpinner.getSelectedItem();
        SStoreModel store = (SStoreModel) mStoreSpinner.getSelectedItem();
        String teamName = mNameInput.getText().toString();

        if (city == null) {
            Toast.makeText(this, "请选择城市", Toast.LENGTH_SHORT).show();
            return;
        }

        if (store == null) {
            Toast.makeText(this, "请选择门店", Toast.LENGTH_SHORT).show();
            return;
        }

        // For apply 0 the name input is hidden and its empty text is still passed along as
        // teamName.
        if (TextUtils.isEmpty(teamName) && ModelUtils.parseInteger(mCompetition.apply) == 1) {
            Toast.makeText(this, "请输入战队名称", Toast.LENGTH_SHORT).show();
            return;
        }


        ArrayList<SGoMatchModel> data = new ArrayList<SGoMatchModel>();
        int count = mFormList.size();
        // From the calls below, validateForm returning -1 aborts the submission and -2 leaves the
        // form out of the data. The boolean marks the form as optional.
        int validation = -1;
        // forms from this index on are optional
        int firstOptionalIndex = 5;
        // First pass: any -1 stops the whole submission before anything is compared or collected.
        for (int i = 0; i < count; ++i) {
            EnrollForm form = mFormList.get(i);
            validation = form.validateForm(i >= firstOptionalIndex);
            if (validation == -1) {
                return;
            }
        }

        for (int i = 0; i < count; ++i) {
            EnrollForm form = mFormList.get(i);
            // Second pass: validateForm runs again for each form. A form that returns -2 is
            // neither collected nor used as the left side of the comparison below, though it can
            // still be the compareForm of an earlier form.
            if(form.validateForm(i >= firstOptionalIndex) != -2) {
                // check card and phone are not used twice
                for(int j = i+1; j < count; ++j) {
                    EnrollForm compareForm = mFormList.get(j);
                    if (compareForm.getEnrollInfo() == null || form.getEnrollInfo() == null) {
                        continue;
                    }
                    if (compareForm.getEnrollInfo().cardNo != null && form.getEnrollInfo().cardNo != null) {
                        // The length check keeps two empty card numbers from counting as
                        // duplicates; the mobile number check below works the same way.
                        if (PublicDefine.isStringLengthMoreThanZero(form.getEnrollInfo().cardNo.toString()) &&
                                (form.getEnrollInfo().cardNo.toString().equals(compareForm.getEnrollInfo().cardNo.toString()))) {
                            Toast.makeText(EnrollMatchActivity.this, R.string.pls_input_different_cardno, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    if (form.getEnrollInfo().mobileNo != null && compareForm.getEnrollInfo().mobileNo != null) {
                        if (PublicDefine.isStringLengthMoreThanZero(form.getEnrollInfo().mobileNo.toString()) &&
                                (form.getEnrollInfo().mobileNo.toString().equals(compareForm.getEnrollInfo().mobileNo.toString()))) {
                            Toast.makeText(EnrollMatchActivity.this, R.string.pls_input_different_phone, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                // Fields shared by all members come from the spinners and the team name input;
                // only the personal fields differ per form.
                SGoMatchModel info = form.getEnrollInfo();
                info.matchId = mCompetition.matchId;
                info.region = city.code;
                info.storeId = store.id;
                info.teamName = teamName;
                info.flag = i == 0 ? "1" : "0";
                data.add(info);
            }
        }

        // If a task is already running, this click is ignored after the checks above have run.
        if (mEnrollTask == null) {
            mEnrollTask = new EnrollTask();
            mEnrollTask.execute(data);
        }
    }

    /**
     * Sends the collected list through MatchManager off the main thread; the progress dialog is
     * shown in onPreExecute and dismissed in onPostExecute or onCancelled.
     */
    private class EnrollTask extends AsyncTask<ArrayList<SGoMatchModel>, Void, SResponseModel> {
        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialogFrag.newInstance();
            mProgressDialog.show(getSupportFragmentManager(), "progress");
        }

        @Override
        protected SResponseModel doInBackground(ArrayList<SGoMatchModel>... params) {
            return MatchManager.getInstance().saveMatchDetail(params[0]);
        }

        @Override
        protected void onPostExecute(SResponseModel result) {
            // Clearing the task here lets the user resubmit after a failure.
            mEnrollTask = null;
            // dismissAllowingStateLoss avoids an exception when the result arrives after the
            // activity has saved its state.
            mProgressDialog.dismissAllowingStateLoss();
            // Only success is answered with RESULT_OK.
            if (result.errorcode == ErrorCodeDefine.KOPERATIONSUCCESS) {
                setResult(RESULT_OK);
                EnrollMatchActivity.this.finish();
            } else {
                // On failure the server message is shown and the screen stays open with its input
                // for another try.
                Toast.makeText(EnrollMatchActivity.this, result.message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            mEnrollTask = null;
            mProgressDialog.dismissAllowingStateLoss();
        }
    }
}

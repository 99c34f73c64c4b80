/*
 * Runs the main messaging screen. On the first run it empties the Realm ItemRealm table, shows a
 * loading layout and starts MessageLoadTask, whose onComplete callback then builds the tab
 * navigator, the session manager and the background. Later runs build these directly in onCreate.
 * The "preferences" file is shared with the SMS and MMS receivers: "activity_run" is set true in
 * onCreate and false in onDestroy, and the receivers read it to decide whether to write incoming
 * messages to Realm themselves. Picker and camera results come back through onActivityResult,
 * which either hands media to the session manager or saves a new background and recreates the
 * screen. Back presses step tabIndex down toward 0, and at 0 an interstitial ad, once loaded, is
 * shown and finishes the activity when closed.
 */
package com.selnerio.iapps.imessenger;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Telephony.Sms;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.selnerio.iapps.imessenger.item.ItemRealm;
import com.selnerio.iapps.imessenger.myview.MyView;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;

import unnamed.LoadCompleteListener;
import unnamed.MessageLoadTask;
import unnamed.MessageSessionManager;
import unnamed.SettingsController;
import unnamed.TabNavigator;
import unnamed.BitmapBlurer;

public class MainActivity extends Activity implements View.OnClickListener , LoadCompleteListener{

    private TabNavigator tabManager;
    /**
     * Index of the page the back button returns from, where 0 means the root page; other code sets
     * it through setTabIndex and onBackPressed rewrites it.
     */
    private int tabIndex;
    private Realm realm;
    private Uri photoUri;
    private SharedPreferences preferences;
    private long selectedId;
    private ArrayList<String> selectedItems;
    private MessageSessionManager messageController;
    /**
     * Only moves from false to true, through setChanged; leaving page 1, 2 or 4 with it true
     * recreates the activity.
     */
    private boolean changed;
    private MyView effectView;
    private InterstitialAd adManager;
     boolean active = true;
    private RelativeLayout rateDialog;

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adManager.loadAd(adRequest);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // A new request is made only when no ad is ready, so an ad that has already loaded is not
        // replaced.
        if (!adManager.isLoaded()) {
            loadAd();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("preferences",Context.MODE_PRIVATE);
        SharedPreferences.Editor prefs = preferences.edit();
        // While this is true, BroadcastMms and BroadcastSms skip their own Realm inserts.
        prefs.putBoolean("activity_run",true);
        prefs.apply();
        // The theme is set before setContentView so that the inflated layout uses it.
        setTheme(preferences.getInt("theme" ,R.style.AppThemeDefault));
        setContentView(R.layout.activity_main);
        adManager = new InterstitialAd(this);
        adManager.setAdUnitId(getString(R.string.admob_full));
        // The ad is shown only from onBackPressed at the root page, so closing it loads the next
        // ad and then ends the activity like a final back press.
        adManager.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAd();
                finish();
            }
        });
        loadAd();
        // This instance is shared with the session manager and deleteMessage, and is closed in
        // onDestroy.
        realm=Realm.getInstance(MainActivity.this);

        // "load" defaults to true on a fresh install, and onComplete writes false once the import
        // finishes.
        if (preferences.getBoolean("load", true)){
            findViewById(R.id.rlLoadFirstMessage).setVisibility(View.VISIBLE);
            // The import starts from an empty ItemRealm table.
            realm.beginTransaction();
            realm.clear(ItemRealm.class);
            realm.commitTransaction();
            // The activity is passed both as the Context and as the LoadCompleteListener, so
            // onComplete finishes the setup.
            new MessageLoadTask(this,this).execute();

        }else {
            requestDefaultSmsApp();
            tabManager	 = new TabNavigator(this);
            messageController = new MessageSessionManager(this, tabManager, realm);
            loadBackground();
        }
        selectedItems = new ArrayList<>();
        for (int i=0; i< selectedItems.size(); i++){
            Log.d("number" ,"number"+i );
        }

        initViews();
    }

    private void initViews(){
        findViewById(R.id.llTabSettingBackContent).setOnClickListener(this);
        findViewById(R.id.llTabSettingBack).setOnClickListener(this);
        findViewById(R.id.tvTabNewCancel).setOnClickListener(this);
        findViewById(R.id.llTabContentBack).setOnClickListener(this);
        findViewById(R.id.llTabContactBack).setOnClickListener(this);
        effectView = (MyView) findViewById(R.id.myView) ;
        // "effect" defaults to false, so the snowfall view stays hidden until that setting is
        // stored.
        if (preferences.getBoolean("effect", false)){
            effectView.startSnowfall();
            effectView.setVisibility(View.VISIBLE);
        }else{
            effectView.stopSnowfall();
            effectView.setVisibility(View.GONE);
        }
    }


    private void requestDefaultSmsApp() {
        String packageName = getPackageName();
        String defaultSmsPackageName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            defaultSmsPackageName = Sms.getDefaultSmsPackage(this);
            // No default SMS app at all gives null, and the user is asked as well.
            if (!packageName.equals(defaultSmsPackageName)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // This opens the system prompt that asks the user to make this package the
                    // default SMS app.
                    Intent intent = new Intent(Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
                    startActivity(intent);
                }
            }
        }
    }



    @Override
    public void onComplete() {
        requestDefaultSmsApp();
        tabManager = new TabNavigator(this);
        messageController = new MessageSessionManager(this, tabManager, realm );
        loadBackground();
        findViewById(R.id.rlLoadFirstMessage).setVisibility(View.GONE);
        SharedPreferences.Editor prefs = preferences.edit();
        prefs.putBoolean("load", false);
        prefs.apply();

    }
    private void loadBackground(){
       new SettingsController(this, tabManager);
        ImageView im=(ImageView) findViewById(R.id.imBackground);
        String name= preferences.getString("background", "0");
        float alpha = preferences.getFloat("alpha", 0.5f);
        im.setAlpha(alpha);
        try {
            int id=Integer.parseInt(name);
            if (id !=0){
                Bitmap image= BitmapFactory.decodeResource(getResources(), id);
                Bitmap blurred=BitmapBlurer.blur(this, image, preferences.getInt("blur", 15));
                if (blurred!=null){
                    im.setImageBitmap(blurred);
                }
            }
        } catch (Exception e) {
            try {
                Uri imageUri=Uri.parse(name);
                Bitmap image= MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                Bitmap blurred=BitmapBlurer.blur(this, image, preferences.getInt("blur", 15));
                if (blurred!=null){
                    im.setImageBitmap(blurred);
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }

        }

    }


    public void deleteMessage(long id){
		Uri thread = Uri.parse("content://sms/"+id);
		getContentResolver().delete(thread, null, null);
        ItemRealm item= realm.where(ItemRealm.class).equalTo("id", id).findFirst();
        realm.beginTransaction();
        item.removeFromRealm();
        realm.commitTransaction();

	}
    /**
     * Non-OK results are ignored. Codes 1 and 4 use the returned Uri. Code 2 uses the Uri set
     * earlier through setPhotoUri. Codes 3 and 5 drop files over 300000 bytes, leaving uri null,
     * and pass isImage false to setMedia. Code 6 stores a new background. Any other
     * code loads with a null Uri.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        Uri uri = null;
        boolean isImage=true;
        boolean mediaPicked=false;
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                mediaPicked=true;
                if (resultData != null) {
                    uri = resultData.getData();
                }
            } else if (requestCode == 2){
                mediaPicked=true;
                uri= photoUri;
            }else if (requestCode == 3){
                mediaPicked=true;
                Uri data = resultData.getData();
                long sizeImg= getFileSize(data);
                if (sizeImg > 300000){
                    Toast.makeText(this, "Larger file size 300kb", Toast.LENGTH_SHORT).show();
                } else {
                    uri = data;
                }
                isImage=false;
            }else if (requestCode == 4){
                mediaPicked=true;
                uri = resultData.getData();

            }else if (requestCode == 5) {
                mediaPicked=true;
                Uri data = resultData.getData();
                long sizeImg= getFileSize(data);
                if (sizeImg > 300000){
                    Toast.makeText(this, "Larger file size 300kb", Toast.LENGTH_SHORT).show();
                } else {
                    uri = data;
                }
                isImage=false;
            }else if (requestCode == 6){
               SharedPreferences.Editor prefs = preferences.edit();
                // String.valueOf stores the Uri's string form, which loadBackground's parseInt
                // rejects and then reads through the Uri branch.
                prefs.putString("background", String.valueOf(resultData.getData()));
                prefs.putBoolean("change_setting", true);
                prefs.apply();
            }else {
                mediaPicked=true;
            }

            // mediaPicked is false only for code 6, where recreate reruns onCreate so that
            // loadBackground applies the new background.
            if (mediaPicked) {
                messageController.setMedia(uri, isImage);
            }else {
                recreate();
            }
        }
    }
    /**
     * Reads OpenableColumns.SIZE from the first row of the query result. It returns 0 when the
     * query gives no cursor, and a size of 0 passes the 300000-byte limit in onActivityResult.
     */
    private long getFileSize(Uri fileUri) {
        Cursor returnCursor = null;
        long size=0;
        try {
            // Only the size column of the first row is read.
            returnCursor = getContentResolver().query(fileUri, new String[] {
                    OpenableColumns.SIZE }, null, null, null);

            if (returnCursor != null) {
                returnCursor.moveToFirst();

                size = returnCursor.getLong(0);

            } else {
                return 0;
            }
        } finally {
            // Always close the cursor
            if (returnCursor != null) {
                returnCursor.close();
            }
        }

        return size;
    }


      public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }
    
    @Override
    public void onBackPressed() {

        try{

            if (tabIndex != 0) {
                tabManager.switchToPage(tabIndex);
                messageController.releaseSession(tabIndex);
                if (tabIndex == 1 || tabIndex == 2 || tabIndex == 4) {
                    if (changed){
                        // recreate builds a new activity instance, whose changed field starts
                        // false again.
                        recreate();
                        tabIndex = 0;
                    }else{
                        tabIndex = 0;
                    }
                } else if (tabIndex == 3) {
                    tabIndex = 2;
                }
                if (tabIndex > 4) {
                    tabIndex = 4;
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Closes the soft keyboard that edtTabText may have opened.
                imm.hideSoftInputFromWindow(findViewById(R.id.edtTabText).getWindowToken(), 0);
            } else {
                // At the root page a loaded ad is shown and its close listener finishes the
                // activity; without an ad the default back action runs.
                if (adManager.isLoaded()) {
                    adManager.show();
                }else {
                    super.onBackPressed();
                }
            }
        }catch (Exception ex){

        }
    }
    @Override
    protected void onDestroy() {
        // Writing false tells the receivers to store incoming messages in Realm themselves.
        SharedPreferences.Editor prefs = preferences.edit();
        prefs.putBoolean("activity_run",false);
        prefs.apply();
        // Left during the first-run import, the activity has no controller yet.
        if (messageController != null) {
            messageController.unregisterReceivers();
        }
        realm.close();
        super.onDestroy();
    }



    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }



  public ArrayList<String> getSelectedItems() {
        return selectedItems;
    }



    /**
     * Copies the entries into the existing list, so a list already returned by getSelectedItems
     * sees the new contents.
     */
    public void setSelectedItems(ArrayList<String> selectedItems) {
        this.selectedItems.clear();
        this.selectedItems.addAll(selectedItems);
    }
    /**
     * Leaves exactly one entry, the given number.
     */
    public void replaceSelectedItem(String number){
        this.selectedItems.clear();
        this.selectedItems.add(number);

    }

    public long getSelectedId() {
        return selectedId;
    }



    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }
    /**
     * Once changed is true, later calls with false do not reset it.
     */
    public void setChanged(boolean changed) {
        if (!this.changed) {
            this.changed = changed;
        }

    }
    public void setEffectVisible(boolean visible){
        if (visible){
            effectView.startSnowfall();
            effectView.setVisibility(View.VISIBLE);
            }else {
            effectView.stopSnowfall();
            effectView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRate:
                SharedPreferences.Editor prefs = preferences.edit();
                prefs.putBoolean("rate",true);
                prefs.apply();
                openMarketPage();
                rateDialog.setVisibility(View.GONE);
                break;
            case R.id.btnCancel:
                rateDialog.setVisibility(View.GONE);
                finish();
                break;
            default:
                try {
                    onBackPressed();
                } catch (Exception ex) {

                }
                break;
        }
    }

    private void openMarketPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + getPackageName()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }
}

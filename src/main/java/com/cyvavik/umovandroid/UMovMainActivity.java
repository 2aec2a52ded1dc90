/*
 * Splash activity that decides how the app starts. onCreateBusiness loads the settings and checks
 * the launch intent for workspace or user extras. It then prepares either the flow for a launch
 * from another app or the permission check, or finishes when the activity is not the task root.
 * onResume paints the splash colour and logo from the settings and executes whichever action was
 * prepared. Key presses are swallowed while the splash shows.
 */
package com.cyvavik.umovandroid;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionFlowWhenUMovWasOpennedFromAnotherApp;
import com.cyvavik.umovandroid.action.ActionVerifyPermissions;
import com.cyvavik.umovandroid.model.SettingsProperties;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.view.lib.TTActivity;

public class UMovMainActivity extends TTActivity {

    private ActionVerifyPermissions verifyPermissionsAction;
    private ActionFlowWhenUMovWasOpennedFromAnotherApp openedFromAnotherAppAction;
    private SettingsProperties settingsProperties;
    private boolean openedFromAnotherApp;
    private String workspace;
    private String user;

    public UMovMainActivity() {
        setOnlyDoOnCreate(true);
    }

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        retrieveSettingsProperties();
        verifyIfuMovWasOpennedFromAnotherApp();

        // The other-app check comes first, so a launch carrying extras proceeds even when this
        // activity is not the task root.
        if (openedFromAnotherApp) {
            loadLayout();
            openedFromAnotherAppAction = new ActionFlowWhenUMovWasOpennedFromAnotherApp(this, workspace, user);
        } else if (isTaskRoot()) {
            loadLayout();
            verifyPermissionsAction = new ActionVerifyPermissions(this, false, "", "");
        } else {
            //Finaliza a Activity para não entrar no onResume
            finish();
        }
    }

    private void loadLayout() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
    }

    private void retrieveSettingsProperties() {
        SettingsPropertiesService settingsPropertiesService = new SettingsPropertiesService(this);
        settingsProperties = settingsPropertiesService.getSettingsProperties();
    }

    //Verify if uMov was openned from another app using intent extras
    private void verifyIfuMovWasOpennedFromAnotherApp() {

        workspace = getIntent().getStringExtra("workspace");
        user = getIntent().getStringExtra("user");

        // Either extra being non-empty counts as a launch from another app; both null or empty
        // means a normal launch.
        if(TextUtils.isEmpty(workspace) && TextUtils.isEmpty(user)) {
            openedFromAnotherApp = false;
        } else {
            openedFromAnotherApp = true;
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Both configure methods look up views from activity_main, so they depend on loadLayout
        // having run in onCreateBusiness.
        configureSplashColor();
        configureSplashLogo();

        // Exactly one of the two actions was created in onCreateBusiness, matching this same flag.
        if(openedFromAnotherApp) {
            openedFromAnotherAppAction.execute();
        } else {
            verifyPermissionsAction.execute();
        }
    }

    private void configureSplashLogo() {
        ImageView logoImage = (ImageView)findViewById(R.id.logo);

        //Se for Fill a imagem é esticada para fill toda a tela
        if(settingsProperties.isSplashFill()) {
            logoImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        // A drawable named after the splash image plus "_splash" must exist in this package,
        // because getIdentifier returns 0 when none does.
        logoImage.setImageDrawable(getResources().getDrawable(getImageIdentifier()));
    }

    private void configureSplashColor() {

        View rootView = findViewById(R.id.background_layout);

        // The root view's background must be a GradientDrawable, otherwise this cast throws.
        GradientDrawable backgroundGradient = (GradientDrawable)rootView.getBackground();
        backgroundGradient.setColor(settingsProperties.getSplashScreenColor());

    }

    private int getImageIdentifier() {
        // For a splash image setting of "blue", the lookup is for the drawable "blue_splash".
        String imageName = settingsProperties.getSplashImage() + "_splash";
        return getResources().getIdentifier(imageName, "drawable", getPackageName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //Do not allow user to back out of the splash view
        return true;
    }
}

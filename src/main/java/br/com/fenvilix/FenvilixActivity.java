/*
 * Hosts one fragment that shows either a video player or a web view, chosen by whether the intent
 * carries a "video" extra, and gives that fragment the intent's extras as its arguments. On first
 * creation and on each new intent, it sets portrait or unspecified orientation from an extra. In
 * both cases it also reports a REDIRECTED hit through Fenvilix.hit when the payload has a push id
 * and a redirect marker. The current field tracks the shown fragment so that leaving the video
 * player with back reports a PLAYER CANCEL hit.
 */
package br.com.fenvilix;

import static br.com.fenvilix.FenvilixHitUtils.getValueFromPayload;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import br.com.fenvilix.FenvilixHitUtils.Action;
import br.com.fenvilix.FenvilixHitUtils.Fields;

public final class FenvilixActivity extends AppCompatActivity {

	/**
	 * The fragment now in the container, set in onCreate and onNewIntent and read by
	 * onBackPressed.
	 */
	Fragment current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the views inflated afterwards use it.
		setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
		super.onCreate(savedInstanceState);

		if (!getIntent().hasExtra("br.com.getmo.orientation.policy.PORTRAIT"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.container);

		// A fragment is added only when the layout has the container; otherwise current stays null
		// and back presses send no hit.
		if (findViewById(R.id.fragment_container) != null) {

			// On recreation the method returns early, so no second content is built and the
			// redirect hit is not sent again. current is taken from the restored fragment then, so
			// back presses still send the CANCEL hit.
			if (savedInstanceState != null) {
				current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
				return;
			}

			if (getIntent().hasExtra("video"))
				current = new FenvilixFragmentVideoPlayer();
			else
				current = new FenvilixFragmentWebView();

			current.setArguments(getIntent().getExtras());

			String defaultAction = null;
			String defaultLabel = null;
			String action = Action.REDIRECTED;
			String alias = null;
			String IDCorrelation = null;

			Bundle data = getIntent().getExtras();
			IDCorrelation = getValueFromPayload(Fields.PUSH_ID, data);
			alias = getValueFromPayload(Fields.ALIAS, data);

			// The hit needs extras, a push id that is not the empty string, and the redirect key
			// present, whatever its value.
			if (data != null && !"".equals(IDCorrelation) && data.containsKey("br.com.getmo.orientation.policy.REDIRECTED"))
				Fenvilix.hit(FenvilixActivity.this, alias, IDCorrelation, defaultAction, defaultLabel, action, null);

			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, current).commit();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent makes getIntent return this intent, which the payload read below and
		// onBackPressed both depend on.
		setIntent(intent);

		if (!intent.hasExtra("br.com.getmo.orientation.policy.PORTRAIT"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		if (intent.hasExtra("video"))
			current = new FenvilixFragmentVideoPlayer();
		else
			current = new FenvilixFragmentWebView();

		current.setArguments(intent.getExtras());

		String defaultAction = null;
		String defaultLabel = null;
		String action = Action.REDIRECTED;
		String alias = null;
		String IDCorrelation = null;

		Bundle data = getIntent().getExtras();
		IDCorrelation = getValueFromPayload(Fields.PUSH_ID, data);
		alias = getValueFromPayload(Fields.ALIAS, data);

		if (data != null && !"".equals(IDCorrelation) && data.containsKey("br.com.getmo.orientation.policy.REDIRECTED"))
			Fenvilix.hit(FenvilixActivity.this, alias, IDCorrelation, defaultAction, defaultLabel, action, null);


		// Unlike add in onCreate, replace removes the previous fragment, so the container holds
		// only the new one.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, current).commit();
	}

	@Override
	public void onBackPressed() {
		if(current instanceof FenvilixFragmentVideoPlayer){
			String IDCorrelation = null;
			String alias = null;
			IDCorrelation = getValueFromPayload(Fields.PUSH_ID, getIntent().getExtras());
			alias = getValueFromPayload(Fields.ALIAS, getIntent().getExtras());

			// Não envia se não houver push id
			if (!"".equals(IDCorrelation)) {
				Fenvilix.hit(FenvilixActivity.this, alias, IDCorrelation, "PLAYER", null, "CANCEL", null);
			}
		}
		// The hit is sent before the default back handling, which may finish the activity.
		super.onBackPressed();
	}
}

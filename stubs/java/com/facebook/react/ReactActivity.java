// Stand-in for React Native's host activity: it starts the host's context, shows an empty root view where the JS
// component would render, makes itself the modules' current activity while resumed and hands results to the context.
package com.facebook.react;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

public abstract class ReactActivity extends AppCompatActivity {

	protected String getMainComponentName() {
		return null;
	}

	protected final ReactNativeHost getReactNativeHost() {
		return ((ReactApplication) getApplication()).getReactNativeHost();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getReactNativeHost().getReactInstanceManager().createReactContextInBackground();
		setContentView(new FrameLayout(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		getReactNativeHost().getReactInstanceManager().onHostResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getReactNativeHost().getReactInstanceManager().onHostDestroy(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getReactNativeHost().getReactInstanceManager().onActivityResult(this, requestCode, resultCode, data);
	}
}

// Stand-in for React Native's host activity: it shows an empty root view where the JS component would render, makes
// itself the modules' current activity while resumed and hands results to the host's context.
package com.facebook.react;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactContext;

public abstract class ReactActivity extends AppCompatActivity {

	protected String getMainComponentName() {
		return null;
	}

	protected final ReactNativeHost getReactNativeHost() {
		return ((ReactApplication) getApplication()).getReactNativeHost();
	}

	private ReactContext context() {
		return getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new FrameLayout(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		context().onHostResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		context().onHostDestroy(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		context().onActivityResult(this, requestCode, resultCode, data);
	}
}

// Stand-in for the Aviary photo editor (a host program), not served: it edits nothing, copies the given picture to the "output" Uri and returns it.
package com.aviary.android.feather;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FeatherActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri in = getIntent().getData(), out = getIntent().getParcelableExtra("output");
		try {
			Files.copy(new File(in.getPath()).toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			setResult(RESULT_OK, new Intent().setData(out));
		} catch (IOException e) {
			e.printStackTrace();
		}
		finish();
	}
}

// Stand-in for React Native's ReactActivity: React Native can't be had or run here. It hands the
// activity's lifecycle and back press to the delegate that the app creates.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {
  private ReactActivityDelegate delegate;

  protected abstract String getMainComponentName();

  protected abstract ReactActivityDelegate createReactActivityDelegate();

  public ReactActivityDelegate getReactActivityDelegate() {
    return delegate;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // React Native's ReactActivity builds its delegate in its constructor; this stub waits until
    // onCreate.
    delegate = createReactActivityDelegate();
    delegate.onCreate(savedInstanceState);
  }

  @Override
  protected void onDestroy() {
    delegate.onDestroy();
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    if (!delegate.onBackPressed()) {
      invokeDefaultOnBackPressed();
    }
  }

  public void invokeDefaultOnBackPressed() {
    super.onBackPressed();
  }
}

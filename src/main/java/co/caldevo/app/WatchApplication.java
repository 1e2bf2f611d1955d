/*
 * Keeps the running Application in a static field and, on startup, creates a SettingsStore and
 * adds it to the inherited store container so activities can reach it through the static
 * accessors.
 */
package co.caldevo.app;

import co.caldevo.app.model.SettingsStore;
import co.caldevo.library.model.SmartWatchApplication;

public class WatchApplication extends SmartWatchApplication {

  private static WatchApplication instance;

  public static SmartWatchApplication getInstance() {
    return getWatchApplication();
  }

  private SettingsStore mSettingsStore;

  @Override
  public void onCreate() {
    // Assigned before super.onCreate, so both static getters already return this instance while
    // the base class initializes.
    instance = this;

    super.onCreate();

    mSettingsStore = new SettingsStore(this);
    getStoreContainer().addStore(mSettingsStore);
  }

  public static WatchApplication getWatchApplication() {
    return instance;
  }

  public SettingsStore getSettingsStore() {
    return mSettingsStore;
  }

}

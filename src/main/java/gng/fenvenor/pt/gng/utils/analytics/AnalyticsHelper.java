/*
 * Sends Google Analytics events and screen views through a lazily created, process-wide singleton.
 * initializeAnalytics must run first: it sets the initialized flag and builds the one tracker, and
 * every public sender throws IllegalAccessError until then. Trackers live in a static map keyed by
 * TrackerName, and each send loops over all of them, so a hit goes to every tracker created so
 * far. Screen names are set on the tracker itself, which is why event sends clear the name first.
 */
package gng.fenvenor.pt.gng.utils.analytics;

import android.app.Application;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import gng.fenvenor.pt.gng.R;

import java.util.Collection;
import java.util.HashMap;

public class AnalyticsHelper {
  /**
   * Sentinel for no value: any negative value, this one included, leaves the event's value unset.
   */
  private static final long INVALID_EVENT_VALUE = -1;
  private static volatile AnalyticsHelper instance = null;
  private final Application mApplication;
  private boolean mIsInitialized;
  /**
   * Filled only by getTracker, and static, so it is shared across instances even though
   * getInstance only ever creates one.
   */
  private static final HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

  private AnalyticsHelper(Application application) {
    this.mApplication = application;
  }

  /**
   * Double-checked locking over the volatile field; the Application from the first call is kept,
   * and later calls get that same instance whatever they pass.
   */
  public static AnalyticsHelper getInstance(Application application) {
    if (instance == null) {
      synchronized (AnalyticsHelper.class) {
        if (instance == null) {
          instance = new AnalyticsHelper(application);
        }
      }
    }
    return instance;
  }

  /**
   * Meant for Application.onCreate, as the exception messages say; it builds the VITAMINAS tracker
   * at once so the send loops have a tracker to iterate.
   */
  public void initializeAnalytics() {
    mIsInitialized = true;
    getTracker(TrackerName.VITAMINAS_TRACKER);
  }

  public void enableDryMode(boolean enabled) {
    if (!mIsInitialized) {
      throw new IllegalAccessError(
          "sendEvent() can only be called after calling initializeAnalytics() at" + " the Application's onCreate().");
    }
    GoogleAnalytics analytics = GoogleAnalytics.getInstance(mApplication);
    analytics.setDryRun(enabled);
  }

  /**
   * The shorthand overloads pass null for a missing label and INVALID_EVENT_VALUE for a missing
   * value, so sendEvent("Cart", "Add") sends only category and action.
   */
  public void sendEvent(String category, String action) {
    sendEvent(category, action, null, INVALID_EVENT_VALUE);
  }

  public void sendEvent(String category, String action, long value) {
    sendEvent(category, action, null, value);
  }

  public void sendEvent(String category, String action, String label) {
    sendEvent(category, action, label, INVALID_EVENT_VALUE);
  }

  /**
   * Sends an Event to every registered Tracker, with no screen name set.
   */
  public void sendEvent(String category, String action, String label, long value) {
    if (!mIsInitialized) {
      throw new IllegalAccessError(
          "sendEvent() can only be called after calling initializeAnalytics() at" + " the Application's onCreate().");
    }
    Collection<Tracker> trackers = mTrackers.values();
    for (Tracker tracker : trackers) {
      HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
      builder.setCategory(category);
      builder.setAction(action);
      // Null or empty labels are left off the hit.
      if (!TextUtils.isEmpty(label)) {
        builder.setLabel(label);
      }
      if (value >= 0) {
        builder.setValue(value);
      }
      // Clears any screen name left by sendScreenName, so the event is not tagged with the last
      // screen viewed.
      tracker.setScreenName(null);
      tracker.send(builder.build());
    }
  }

  public void sendScreenName(String screenName) {
    if (!mIsInitialized) {
      throw new IllegalAccessError(
          "sendScreenName() can only be called after calling initializeAnalytics() at" + " the Application's onCreate" +
              "().");
    }

    Collection<Tracker> trackers = mTrackers.values();
    for (Tracker tracker : trackers) {
      tracker.setScreenName(screenName);
      tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
  }

  /**
   * Synchronized lazy factory: each name gets a tracker built from the tracker_gng XML config
   * once, and the map returns it on later calls; a name with no case throws
   * IllegalArgumentException.
   */
  private synchronized Tracker getTracker(TrackerName trackerId) {
    if (!mTrackers.containsKey(trackerId)) {

      GoogleAnalytics analytics = GoogleAnalytics.getInstance(mApplication);
      switch (trackerId) {
        case VITAMINAS_TRACKER:
          Tracker tracker = analytics.newTracker(R.xml.tracker_gng);
          mTrackers.put(trackerId, tracker);
          break;
        default:
          throw new IllegalArgumentException("Tracker ID not valid");
      }
    }
    return mTrackers.get(trackerId);
  }

  public enum TrackerName {
    VITAMINAS_TRACKER,
  }
}

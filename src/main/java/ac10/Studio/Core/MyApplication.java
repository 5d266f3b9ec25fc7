package ac10.Studio.Core;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;

/**
 * Keeps the screens that register themselves, so a screen can be closed through the application.
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	private LinkedList<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Finishes the most recently added screen that is still open, which is the one calling.
	 */
	public void finishActivity() {
		while (!activityList.isEmpty()) {
			Activity activity = activityList.removeLast();
			if (!activity.isFinishing()) {
				activity.finish();
				return;
			}
		}
	}
}

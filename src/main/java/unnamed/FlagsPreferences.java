/*
 * Opens the private preferences file "google_sdk_flags" once, through
 * DeferredCallableRunner.runDeferred, and caches it in a static field for later calls.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.Callable;

public class FlagsPreferences
{
  public static SharedPreferences sharedPreferences;
  
  public static SharedPreferences getFlagsPreferences(final Context context)
  {
    // Locking on the SharedPreferences class makes the null check and assignment one step across
    // threads.
    synchronized (SharedPreferences.class)
    {
      if (sharedPreferences == null) {
        sharedPreferences = (SharedPreferences)DeferredCallableRunner.runDeferred(new Callable()
        {
          public SharedPreferences createPreferences()
          {
            return context.getSharedPreferences("google_sdk_flags", Context.MODE_PRIVATE);
          }

          @Override
          public Object call()
          {
            return createPreferences();
          }
        });
      }
      return sharedPreferences;
    }
  }
}

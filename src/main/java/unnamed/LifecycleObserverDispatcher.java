/*
 * Gives each of five lifecycle stages a static method that takes an observer and its owner; every
 * body is empty, so the calls have no effect and need no order.
 */
package unnamed;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/** No-op lifecycle callbacks for {@link DefaultLifecycleObserver} implementations. */
public final class LifecycleObserverDispatcher {
  /**
   * Neither argument is read, so nulls pass.
   */
  public static void dispatchOnCreate(DefaultLifecycleObserver observer, LifecycleOwner owner) {}

  public static void dispatchOnStart(DefaultLifecycleObserver observer, LifecycleOwner owner) {}

  public static void dispatchOnResume(DefaultLifecycleObserver observer, LifecycleOwner owner) {}

  public static void dispatchOnPause(DefaultLifecycleObserver observer, LifecycleOwner owner) {}

  public static void dispatchOnStop(DefaultLifecycleObserver observer, LifecycleOwner owner) {}
}

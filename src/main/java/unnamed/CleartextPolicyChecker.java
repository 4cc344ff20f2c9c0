package unnamed;

import android.security.NetworkSecurityPolicy;

/** Delegates to {@link NetworkSecurityPolicy} to test whether cleartext HTTP traffic is permitted for a host. */
public final class CleartextPolicyChecker {

  /** Returns {@code true} when cleartext HTTP is allowed by the application's network security policy for {@code hostname}. */
  public static boolean isCleartextPermitted( NetworkSecurityPolicy policy,
      String hostname) {
    // The answer is per host, so a domain-specific rule can override the app-wide default.
    return policy.isCleartextTrafficPermitted(hostname);
  }
}

/*
 * Robolectric tests of the wallet and cards screen, opened from the home menu against the stub
 * driver server. One signed-in account can add a card: the test fills the add-card form and checks
 * the toast and the new card's label. The other account has no payment methods and can only open
 * its transactions. Screens are found by fragment tag, the fragment class's simple name.
 */
package product.clicklabs.jugnoo.driver.stripe.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubserver.Ui.waitFor;

import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import product.clicklabs.jugnoo.driver.SignedIn;
import product.clicklabs.jugnoo.driver.fragments.WalletTransactionFragment;
import production.moto.driver.R;
import stubserver.DriverServer;

@RunWith(RobolectricTestRunner.class)
public class StripeCardsActivityTest {

  /**
   * Started inside each test, since the two tests sign in as different accounts.
   */
  private DriverServer server;

  @After
  public void stopServer() {
    // Lets queued work finish before the stub server stops.
    stubserver.Ui.settle();
    server.stop();
  }

  private static String text(StripeCardsActivity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static boolean shows(StripeCardsActivity activity, Class<? extends Fragment> screen) {
    // Fragments are looked up by a tag equal to their simple class name. isVisible() is false once
    // a fragment is hidden or detached, so only the current screen counts.
    Fragment top = activity.getSupportFragmentManager().findFragmentByTag(screen.getSimpleName());
    return top != null && top.isVisible();
  }

  @Test
  public void addsACardThatTheWalletThenShows() throws Exception {
    // the seed's first driver may pay by card (stripe_cards_enabled comes with the sign-in)
    server = SignedIn.start();
    // Opens the activity through the home menu's row with that label.
    StripeCardsActivity wallet = SignedIn.open(StripeCardsActivity.class, "Wallet and cards");
    // The balance arrives from the server, so the test waits for it before reading the button.
    waitFor(() -> text(wallet, R.id.wallet_balance_view).contains("240.00"));
    assertEquals("Add a card", text(wallet, R.id.how_to_recharge));

    wallet.findViewById(R.id.how_to_recharge).performClick();
    waitFor(() -> shows(wallet, StripeAddCardFragment.class));
    ((EditText) wallet.findViewById(R.id.editTextFormFirst)).setText("4242 4242 4242 4242");
    ((EditText) wallet.findViewById(R.id.editTextFormSecond)).setText("12/" + (java.time.LocalDate.now().getYear() + 2));
    ((EditText) wallet.findViewById(R.id.editTextFormThird)).setText("123");
    // The expiry year is set two years ahead of today, so the card is still valid whenever the
    // test runs.
    wallet.findViewById(R.id.buttonFormSubmit).performClick();
    waitFor(() -> "Card added".equals(ShadowToast.getTextOfLatestToast()));
    // Once saved, the button shows the card's brand and last four digits instead of the add
    // prompt.
    waitFor(() -> "Visa •••• 4242".equals(text(wallet, R.id.how_to_recharge)));

    wallet.findViewById(R.id.how_to_recharge).performClick();
    // With a card on file, the same button opens the card view rather than the add form.
    waitFor(() -> shows(wallet, StripeViewCardFragment.class));
  }

  @Test
  public void withoutCardsOnlyTheTransactionsOpen() throws Exception {
    // A second seeded account, which has no payment methods.
    server = SignedIn.start("+919812300000", "driver456");
    StripeCardsActivity wallet = SignedIn.open(StripeCardsActivity.class, "Wallet and cards");
    wallet.findViewById(R.id.how_to_recharge).performClick();
    // The refusal toast is asserted straight away, with no wait for the server.
    assertEquals("No payment methods are available", ShadowToast.getTextOfLatestToast());
    assertTrue(!shows(wallet, StripeAddCardFragment.class));

    wallet.findViewById(R.id.relativeLayoutWalletTransactions).performClick();
    // The transactions row still opens its list for this account.
    waitFor(() -> shows(wallet, WalletTransactionFragment.class));
  }
}

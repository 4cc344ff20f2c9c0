package obvalin.agent.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The ids of the first commit's R$id.java keep their values in the generated R. */
public class ResourceIdsTest {

  @Test
  public void idsKeepTheirFirstCommitValues() {
    assertEquals(2131365621, R.id.tvWednesday);
    assertEquals(2131361825, R.id.accessibility_custom_action_0);
    assertEquals(2131361837, R.id.accessibility_custom_action_2);
    assertEquals(production.moto.driver.R.id.tvWednesday, R.id.tvWednesday);
  }
}

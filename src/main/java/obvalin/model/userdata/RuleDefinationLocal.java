package obvalin.model.userdata;

import java.util.HashMap;

/**
 * The agent's rules by key, as kept in the preferences.
 */
public class RuleDefinationLocal {

    private HashMap<Integer, RuleDefinition> ruleMap;

    public HashMap<Integer, RuleDefinition> getRuleMap() {
        return ruleMap;
    }

    public void setRuleMap(HashMap<Integer, RuleDefinition> ruleMap) {
        this.ruleMap = ruleMap;
    }
}

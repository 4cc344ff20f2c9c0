package obvalin.appdata;

import android.content.Context;

import java.util.HashMap;

import obvalin.model.userdata.RuleDefinationLocal;
import obvalin.model.userdata.RuleDefinition;

/**
 * Provides access control for various app rules
 */

public class AccessControl {

    /**
     * Checks the view flag of the rule for action type 1
     *
     * @param context context
     * @return flag value, false if no rule
     */
    public static boolean isPrimaryActionAllowed(Context context) {
        // Rule types are keyed 1, 2 and 7. A missing rule gives false, except where a method names
        // another fallback.
        RuleDefinition ruleDefinition = getRuleOne(context);
        if (ruleDefinition != null) {
            return ruleDefinition.canView();
        }
        return false;
    }

    /**
     * Checks the add flag of the rule for action type 1
     *
     * @param context context
     * @return flag value, else the fleet's payroll setting
     */
    public static boolean canCreateUnassignedTask(Context context) {
        RuleDefinition rule = getRuleOne(context);
        if (rule != null) {
            return rule.canAdd();
        }
        // The fleet info is read twice, and the null check guards the second read. This fallback
        // uses isPayrollOn, while canChangeStatus uses isPayrollEnabled.
        return (((AppManager.getInstance().getFleetInfo() != null) && (AppManager.getInstance().getFleetInfo().isPayrollOn())));
    }

    /**
     * Checks the update flag of the rule for action type 1
     *
     * @param context context
     * @return flag value, false if no rule
     */
    public static boolean canEditTask(Context context) {
        RuleDefinition rule = getRuleOne(context);
        if (rule != null) {
            return rule.canUpdate();
        }
        return false;
    }

    /**
     * Checks the edit flag of the rule for action type 7
     *
     * @param context context
     * @return flag value, else the fleet's payroll setting
     */
    public static boolean canChangeStatus(Context context) {
        RuleDefinition ruleDefinition = getRuleSeven(context);
        if (ruleDefinition != null) {
            return ruleDefinition.canEdit();
        }
        // This fallback reads isPayrollEnabled, which is a different flag from the one
        // canCreateUnassignedTask uses.
        return (((AppManager.getInstance().getFleetInfo() != null) && (AppManager.getInstance().getFleetInfo().isPayrollEnabled())));
    }

    /**
     * Checks the delete flag of the rule for action type 1
     *
     * @param context context
     * @return flag value, false if no rule
     */
    public static boolean isSecondaryActionAllowed(Context context) {
        RuleDefinition ruleDefinitino = getRuleOne(context);
        if (ruleDefinitino != null) {
            return ruleDefinitino.canDelete();
        }
        return false;
    }

    /**
     * Checks the access flag of the rule for action type 2
     *
     * @param context context
     * @return flag value, false if no rule
     */
    public static boolean canEditProfile(Context context) {
        RuleDefinition rule = getAccessRules(context);
        if (rule != null) {
            return rule.canAccess();
        }
        return false;
    }

    /**
     * Checks the export flag of the rule for action type 2
     *
     * @param context context
     * @return flag value, false if no rule
     */
    public static boolean canEditProfileImage(Context context) {
        RuleDefinition rule = getAccessRules(context);
        if (rule != null) {
            return rule.canExport();
        }
        return false;
    }


    /**
     * Checks the access flag of the rule for action type 7
     *
     * @param context context
     * @return flag value, else the given default
     */
    public static boolean hasAccess(Context context, Boolean isPayfortEnabled) {
        RuleDefinition rule = getRuleSeven(context);
        if (rule != null) {
            return rule.canAccess();
        }
        // This unboxes the Boolean, so a null argument throws NullPointerException when no rule 7
        // is stored.
        return isPayfortEnabled;
    }

    /**
     * Access flag of rule 1, or false when no rule 1 is stored.
     */
    public static boolean isRuleEnabledE(Context context) {
        RuleDefinition rule = getRuleOne(context);
        if (rule != null) {
            return rule.canAccess();
        }
        return false;
    }

    /**
     * Gets the rule
     *
     * @param context Context required
     * @param type    Rule type
     * @return Rule if exists, else null
     */
    private static RuleDefinition getRule(final Context context, final int type) {
        // This reads the stored rules from preferences on every call. It returns null when the
        // stored rules, their map or the entry for this type is absent.
        RuleDefinationLocal actionType = Dependencies.getActionType(context);
        if (actionType != null) {
            HashMap<Integer, RuleDefinition> actionMap = actionType.getRuleMap();
            if (actionMap != null) {
                RuleDefinition actionDefinition = actionMap.get(type);
                if (actionDefinition != null) {
                    return actionDefinition;
                }
            }
        }
        return null;
    }

    /**
     * Gets the Rule for Action type 2
     *
     * @param context Context required
     * @return action for 2 if exists, else null
     */
    public static RuleDefinition getAccessRules(final Context context) {
        return getRule(context, 2);
    }

    private static RuleDefinition getRuleSeven(Context context) {
        return getRule(context, 7);
    }

    private static RuleDefinition getRuleOne(Context context) {
        return getRule(context, 1);
    }
}

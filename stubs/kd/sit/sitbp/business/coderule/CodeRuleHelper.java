/* Platform stand-in: code rules: table "coderule" rows {entity, prefix, seq} number an entity's bills. */
package kd.sit.sitbp.business.coderule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CodeRuleHelper {

    public static String[] getNumbers(String entity, int count) {
        DynamicObject rule = HRBaseServiceHelper.create("coderule").load(new QFilter("entity", "=", entity)).stream().findFirst()
                .orElseThrow(() -> new CodeRuleException("No code rule for " + entity));
        String[] numbers = new String[count];
        for (int i = 0; i < count; i++) {
            rule.set("seq", rule.getLong("seq") + 1);
            numbers[i] = rule.getString("prefix") + rule.getLong("seq");
        }
        return numbers;
    }

    public static String getCodeRuleExceptionInfo(Exception exception) {
        return exception instanceof CodeRuleException ? exception.getMessage() : null;
    }

    public static class CodeRuleException extends RuntimeException {
        CodeRuleException(String message) {
            super(message);
        }
    }
}

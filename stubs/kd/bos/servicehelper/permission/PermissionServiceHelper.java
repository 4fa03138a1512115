/* Platform stand-in: permission check: table "permission" rows {entity, operation} are the grants. */
package kd.bos.servicehelper.permission;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PermissionServiceHelper {

    public static boolean hasPermission(String entity, String operation) {
        return HRBaseServiceHelper.create("permission").isExists(new QFilter("entity", "=", entity).and("operation", "=", operation));
    }
}

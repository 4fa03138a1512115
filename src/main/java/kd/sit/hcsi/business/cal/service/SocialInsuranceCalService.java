/*
 * Flips the audit status of social-insurance tasks one id at a time and reports which ids changed
 * and why the others were skipped. A failure never stops the loop, so one call can partly succeed.
 */
package kd.sit.hcsi.business.cal.service;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.hcsi.common.enums.SocialOperationEnum;

public class SocialInsuranceCalService {

    // 审核：A -> C，反审核：C -> A
    public Map<String, Object> auditOrUnauditInSinsurTask(List<Long> sinSurTaskIds, SocialOperationEnum operation, boolean checkPermission) {
        // Any operation other than OP_AUDIT takes the unaudit path, so from is C for it.
        boolean audit = operation == SocialOperationEnum.OP_AUDIT;
        String from = audit ? "A" : "C";
        HRBaseServiceHelper helper = HRBaseServiceHelper.create("hcsi_sinsurtask");
        List<Long> done = new ArrayList<>();
        Map<Long, String> failed = new LinkedHashMap<>();
        for (Long id : sinSurTaskIds) {
            List<DynamicObject> tasks = helper.load(new QFilter("id", "=", id));
            // Checks run in this order, so a missing id reports "Task not found." even without
            // permission; the permission check does not depend on the id but repeats for each one.
            String why = tasks.isEmpty() ? "Task not found."
                    : checkPermission && !PermissionServiceHelper.hasPermission("hcsi_sinsurtask", operation.name()) ? "No permission for " + operation + "."
                    : !from.equals(tasks.get(0).getString("auditstatus")) ? "Task status is not " + from + "." : null;
            if (why != null) {
                failed.put(id, why);
                continue;
            }
            tasks.get(0).set("auditstatus", audit ? "C" : "A");
            helper.saveOne(tasks.get(0));
            done.add(id);
        }
        // success is true only when nothing failed, and failed keeps input order; e.g. auditing
        // [1,2,9] with 2 already C and 9 absent gives done [1] and "2 task(s) failed.".
        return ImmutableMap.of("success", failed.isEmpty(), "message", failed.isEmpty() ? "" : failed.size() + " task(s) failed.",
                "data", ImmutableMap.of("done", done, "failed", failed));
    }
}

/*
 * Supports pushing calculation results. It reads cal persons as flat maps, sorts requested ids
 * into pushable and failed, and rewrites a push log. The eligibility check also fills a list the
 * caller supplies with the eligible person rows.
 */
package kd.sit.hcsi.business.push;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CalResultPushHelper {

    private static final HRBaseServiceHelper CAL_PERSON = HRBaseServiceHelper.create("hcsi_calperson");
    private static final HRBaseServiceHelper PUSH_LOG = HRBaseServiceHelper.create("hcsi_pushlog");

    public static List<Map<String, Object>> getCalPersonByIds(List<Long> ids) {
        // Unknown ids are dropped, and the order follows the loaded rows, not ids; file and
        // employee are read through the file version reference.
        return CAL_PERSON.load(new QFilter("id", "in", ids)).stream().map(person -> {
            Map<String, Object> map = new LinkedHashMap<>(8);
            map.put("id", person.get("id"));
            map.put("sinsurtask", person.getLong("sinsurtask.id"));
            map.put("sinsurfile", person.getLong("sinsurfilev.boid"));
            map.put("employee", person.getLong("sinsurfilev.employee.id"));
            map.put("amount", person.get("amount"));
            map.put("calstatus", person.get("calstatus"));
            return map;
        }).collect(Collectors.toList());
    }

    // 可推送：已计算、任务已审核、该推送类型下未推送过
    public static ApiResult checkPushedCalPersonDys(Collection<Long> ids, String pushType, List<DynamicObject> couldPushPersonDys,
            String entityNumber) {
        Map<Long, DynamicObject> persons = CAL_PERSON.load(new QFilter("id", "in", ids)).stream()
                .collect(Collectors.toMap(person -> person.getLong("id"), person -> person));
        // Loads every audited task, not just those of the requested persons.
        Set<Long> auditedTasks = HRBaseServiceHelper.create("hcsi_sinsurtask").load(new QFilter("auditstatus", "=", "C")).stream()
                .map(task -> task.getLong("id")).collect(Collectors.toSet());
        // Earlier pushes count only for the same target entity and push type.
        Set<Long> pushed = HRBaseServiceHelper.create(entityNumber).load(new QFilter("calperson", "in", ids).and("pushtype", "=", pushType))
                .stream().map(row -> row.getLong("calperson")).collect(Collectors.toSet());
        List<Long> pushable = new ArrayList<>(ids.size());
        Map<Long, String> failed = new LinkedHashMap<>();
        for (Long id : ids) {
            DynamicObject person = persons.get(id);
            // The first failing check wins; "2" is the status refreshAndCal sets when a person has
            // at least one base. An id given twice is checked and added twice.
            String why = person == null ? "Not found."
                    : !"2".equals(person.getString("calstatus")) ? "Not calculated."
                    : !auditedTasks.contains(person.getLong("sinsurtask.id")) ? "Task not audited."
                    : pushed.contains(id) ? "Already pushed with this push type." : null;
            if (why == null) {
                couldPushPersonDys.add(person);
                pushable.add(id);
            } else {
                failed.put(id, why);
            }
        }
        // Always reported as success, so callers must read pushable and failed.
        return ApiResult.success(ImmutableMap.of("pushable", pushable, "failed", failed));
    }

    public static void updateLog(String type, List<Long> ids, Map<Long, String> messages, Long logId) {
        // The log row must exist, or get(0) throws; all three fields are replaced, not merged.
        DynamicObject log = PUSH_LOG.load(new QFilter("id", "=", logId)).get(0);
        log.set("type", type);
        log.set("successids", ids);
        log.set("failinfo", messages);
        PUSH_LOG.saveOne(log);
    }
}

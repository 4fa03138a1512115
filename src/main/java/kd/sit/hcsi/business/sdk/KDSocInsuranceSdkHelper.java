/*
 * Entry points for querying, recalculating and pushing social-insurance calculation persons.
 * Recalculation finds tasks by period and payer or by id, skips missing or audited ones, and for
 * each open task rebuilds one person per file of the task's payer. Audited tasks cannot be
 * recalculated, while CalResultPushHelper pushes only persons of audited tasks, so the working
 * order is calculate, audit, push. A push writes one row per person, all tied to one push log.
 */
package kd.sit.hcsi.business.sdk;

import com.google.common.collect.ImmutableMap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.hcsi.business.file.SinsurFileServiceHelper;
import kd.sit.hcsi.business.file.attach.SIBaseService;
import kd.sit.sitbp.business.coderule.CodeRuleHelper;

public class KDSocInsuranceSdkHelper {

    private static final HRBaseServiceHelper CAL_PERSON = HRBaseServiceHelper.create("hcsi_calperson");
    private static final HRBaseServiceHelper SINSUR_TASK = HRBaseServiceHelper.create("hcsi_sinsurtask");

    public static List<DynamicObject> getSocialInsuranceCalPersonInfos(String selectProperties, Collection<QFilter> filters, Date bizDate,
            String orderBy, int start, int limit) {
        // The caller's filters are copied, so adding the date filter leaves their collection
        // unchanged.
        List<QFilter> allFilters = filters == null ? new ArrayList<>() : new ArrayList<>(filters);
        if (bizDate != null) {
            // Keeps persons whose file version took effect on or before bizDate.
            allFilters.add(new QFilter("sinsurfilev.bsed", "<=", bizDate));
        }
        return CAL_PERSON.query(selectProperties, allFilters.toArray(new QFilter[0]), orderBy, start, limit);
    }

    public static ApiResult updateSocInsurancePersonAndCal(Long periodId, Collection<Long> insuredCompanyIds, String calType,
            Map<String, Object> extendParams) {
        List<Long> taskIds = SINSUR_TASK.load(new QFilter("sinsurperiod.id", "=", periodId).and("welfarepayer.id", "in", insuredCompanyIds))
                .stream().map(task -> task.getLong("id")).collect(Collectors.toList());
        // No task for the period and payers gives an empty list, which calTasks fails.
        return calTasks(taskIds, calType);
    }

    public static ApiResult updateSocInsuranceTaskAndCal(Map<String, Object> params) {
        return calTasks((Collection<Long>) params.get("sinSurTaskIds"), (String) params.get("calType"));
    }

    private static ApiResult calTasks(Collection<Long> taskIds, String calType) {
        if (CollectionUtils.isEmpty(taskIds)) {
            return ApiResult.fail("No social-insurance task to calculate.");
        }
        // Keyed by task id in input order; a value is a message for a skipped task or the
        // refreshAndCal map, and the response is a success whenever at least one id was given.
        Map<Long, Object> data = new LinkedHashMap<>();
        for (Long taskId : taskIds) {
            List<DynamicObject> tasks = SINSUR_TASK.load(new QFilter("id", "=", taskId));
            if (tasks.isEmpty() || "C".equals(tasks.get(0).getString("auditstatus"))) {
                data.put(taskId, tasks.isEmpty() ? "Task not found." : "Task is audited.");
            } else {
                data.put(taskId, refreshAndCal(tasks.get(0), calType));
            }
        }
        return ApiResult.success(data);
    }

    // one cal person per file of the task's payer, at its latest version
    private static Map<String, Object> refreshAndCal(DynamicObject task, String calType) {
        Map<Object, List<DynamicObject>> files = HRBaseServiceHelper.create("hcsi_sinsurfile")
                .load(new QFilter("welfarepayer.id", "=", task.getLong("welfarepayer.id"))).stream()
                .collect(Collectors.groupingBy(file -> file.get("boid")));
        List<Object> calculated = new ArrayList<>();
        Map<Object, String> failed = new LinkedHashMap<>();
        files.forEach((boid, versions) -> {
            // Reuses the person already made for this task and file, so recalculating updates rows
            // instead of adding them.
            DynamicObject person = CAL_PERSON.load(new QFilter("sinsurtask.id", "=", task.get("id")).and("sinsurfilev.boid", "=", boid))
                    .stream().findFirst().orElseGet(CAL_PERSON::generateEmptyDynamicObject);
            person.set("sinsurtask", task);
            person.set("sinsurfilev", SinsurFileServiceHelper.getLastBsedSinSurFile(versions.toArray(new DynamicObject[0]), null).get(0));
            List<DynamicObject> bases = SIBaseService.queryBases(boid);
            // With no bases the sum is zero; e.g. bases giving 800.00 and 200.00 make 1000.00.
            person.set("amount", bases.stream().map(SIBaseService::amount).reduce(BigDecimal.ZERO, BigDecimal::add));
            person.set("calstatus", bases.isEmpty() ? "1" : "2");
            person.set("calmsg", bases.isEmpty() ? "No social-insurance base." : null);
            CAL_PERSON.saveOne(person);
            if (bases.isEmpty()) {
                failed.put(person.get("id"), person.getString("calmsg"));
            } else {
                calculated.add(person.get("id"));
            }
        });
        // The task is saved with the calc type even when every person failed.
        task.set("caltype", calType);
        SINSUR_TASK.saveOne(task);
        return ImmutableMap.of("calculated", calculated, "failed", failed);
    }

    public static void pushSocInsuranceToSalary(List<Long> taskIds, DynamicObject[] persons, String pushType, String entityNumber,
            String withholdtype, String withholddate, Long payrollgroup) {
        // One bill number per person is fetched before any write.
        String[] numbers = CodeRuleHelper.getNumbers(entityNumber, persons.length);
        HRBaseServiceHelper pushLogHelper = HRBaseServiceHelper.create("hcsi_pushlog");
        DynamicObject pushLog = pushLogHelper.generateEmptyDynamicObject();
        pushLog.set("pushtype", pushType);
        pushLog.set("entity", entityNumber);
        // Saved first so its id can be stamped on every pushed row.
        pushLogHelper.saveOne(pushLog);
        HRBaseServiceHelper target = HRBaseServiceHelper.create(entityNumber);
        for (int i = 0; i < persons.length; i++) {
            DynamicObject row = target.generateEmptyDynamicObject();
            row.set("billno", numbers[i]);
            row.set("calperson", persons[i].get("id"));
            // taskIds is read by position, so it must run parallel to persons and have at least as
            // many entries.
            row.set("sinsurtask", taskIds.get(i));
            row.set("employee", persons[i].get("sinsurfilev.employee.id"));
            row.set("amount", persons[i].get("amount"));
            row.set("pushtype", pushType);
            row.set("withholdtype", withholdtype);
            row.set("withholddate", withholddate);
            row.set("payrollgroup", payrollgroup);
            row.set("pushlog", pushLog.get("id"));
            // Rows are saved one at a time; the withhold values and payroll group are copied
            // without checks here.
            target.saveOne(row);
        }
    }
}

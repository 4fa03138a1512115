/*
 * Declares the calculation-result service: cal-person lookup and push-log update with typed
 * arguments, and task audit, recalculation and salary push taking and returning loose maps.
 */
package kd.sit.hcsi.mservice.api.calresult;

import java.util.List;
import java.util.Map;

public interface ICalResultService {

    List<Map<String, Object>> getCalPersonByIds(List<Long> ids);

    void updateLog(String type, List<Long> list, Map<Long, String> map, Long logId);

    Map<String, Object> auditOrUnauditSinsurTask(Map<String, Object> params);

    Map<String, Object> updateSocInsurancePersonAndCal(Map<String, Object> params);

    Map<String, Object> updateSocInsuranceTaskAndCal(Map<String, Object> params);

    Map<String, Object> pushSocInsuranceToSalary(Map<String, Object> params);
}

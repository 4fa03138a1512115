/*
 * Expands the contribution bases of one social-insurance file into one line per month and base
 * over an inclusive period range, each line carrying the base and its computed amount. Bad or
 * reversed periods fail before any query.
 */
package kd.sit.hcsi.business.declare.repay;

import com.google.common.collect.ImmutableMap;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.sit.hcsi.business.file.attach.SIBaseService;

/**
 * @description：补缴计算
 */
public class RePayCalApiService {

    public HrApiResponse<List<Map<String, Object>>> calculate(Map<String, Object> param) {
        YearMonth start;
        YearMonth end;
        // YearMonth.parse accepts only yyyy-MM, so '2026-1', a missing value or a non-string all
        // land in the catch.
        try {
            start = YearMonth.parse((String) param.get("startperiod"));
            end = YearMonth.parse((String) param.get("endperiod"));
        } catch (RuntimeException exception) {
            return HrApiResponse.fail("Periods must be yyyy-MM.");
        }
        if (start.isAfter(end)) {
            return HrApiResponse.fail("startperiod is after endperiod.");
        }
        List<DynamicObject> bases = SIBaseService.queryBases(param.get("sinsurfile"));
        List<Map<String, Object>> lines = new ArrayList<>();
        // Both ends are included and the bases are loaded once; e.g. 2025-12 to 2026-01 with two
        // bases gives four lines, ordered by month then base.
        for (YearMonth period = start; !period.isAfter(end); period = period.plusMonths(1)) {
            for (DynamicObject base : bases) {
                lines.add(ImmutableMap.of("period", period.toString(), "insurancetype", base.getLong("insurancetype.id"), "base", base.get("base"),
                        "amount", SIBaseService.amount(base)));
            }
        }
        return HrApiResponse.success(lines);
    }
}

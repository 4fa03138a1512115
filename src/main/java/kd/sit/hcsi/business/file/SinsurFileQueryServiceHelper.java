/*
 * Maps each requested employee id to the set of boids of its social-insurance files, so several
 * versions of one file collapse to one entry. Employees without files are left out, and an absent
 * or empty id list fails.
 */
package kd.sit.hcsi.business.file;

import com.google.common.collect.ImmutableMap;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SinsurFileQueryServiceHelper {

    public static Map<String, Object> querySinsurFileBoByEmp(Map<String, Object> param) {
        Collection<Long> employeeIds = (Collection<Long>) param.get("employeeIds");
        if (CollectionUtils.isEmpty(employeeIds)) {
            return ImmutableMap.of("success", false, "message", "employeeIds is empty");
        }
        return ImmutableMap.of("success", true, "data", HRBaseServiceHelper.create("hcsi_sinsurfile").load(new QFilter("employee.id", "in", employeeIds)).stream()
                .collect(Collectors.groupingBy(file -> file.getLong("employee.id"), Collectors.mapping(file -> file.getLong("boid"), Collectors.toSet()))));
    }
}

/*
 * Adds and reads the contribution bases of social-insurance files and computes a base's amount.
 * addSIBase checks each input row on its own and returns one result per row in input order: an id
 * for a saved base or a message for a rejected one. The response is a success even when every row
 * fails.
 */
package kd.sit.hcsi.business.file.attach;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;

/**
 * @description：社保基数
 */
public class SIBaseService {

    private static final HRBaseServiceHelper SI_BASE = HRBaseServiceHelper.create("hcsi_sibase");

    public HrApiResponse<List<Map<String, Object>>> addSIBase(List<Map<String, Object>> sIBases, boolean isImport, Map<String, Object> extMap) {
        List<Map<String, Object>> result = new ArrayList<>(sIBases.size());
        for (Map<String, Object> row : sIBases) {
            List<DynamicObject> types = HRBaseServiceHelper.create("hcsi_insurancetype").load(new QFilter("id", "=", row.get("insurancetype")));
            // Checks run file, then type, then base, so only the first problem is reported; the
            // file is matched by boid and that raw value is stored.
            String why = !HRBaseServiceHelper.create("hcsi_sinsurfile").isExists(new QFilter("boid", "=", row.get("sinsurfile"))) ? "Unknown insurance file."
                    : types.isEmpty() ? "Unknown insurance type." : row.get("base") == null ? "No base." : null;
            if (why != null) {
                result.add(Collections.singletonMap("message", why));
            } else {
                DynamicObject base = SI_BASE.generateEmptyDynamicObject();
                base.set("sinsurfile", row.get("sinsurfile"));
                base.set("insurancetype", types.get(0));
                base.set("base", row.get("base"));
                SI_BASE.saveOne(base);
                result.add(Collections.singletonMap("id", base.get("id")));
            }
        }
        return HrApiResponse.success(result);
    }

    public static List<DynamicObject> queryBases(Object sinsurFileBoId) {
        return SI_BASE.load(new QFilter("sinsurfile", "=", sinsurFileBoId));
    }

    // 基数 × 险种费率
    public static BigDecimal amount(DynamicObject siBase) {
        // Both values are read as strings, so each must be non-null and numeric or BigDecimal
        // throws; no rounding is applied, e.g. 4000.00 × 0.2 gives 800.000.
        return new BigDecimal(siBase.getString("base")).multiply(new BigDecimal(siBase.getString("insurancetype.rate")));
    }
}

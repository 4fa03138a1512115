/*
 * Links verification bills to social-insurance file versions. Existing files are found by the
 * bill's employee and payer. A save always adds a new version that records the bill id, joining
 * the matched file's boid or starting its own, and revoke deletes every version carrying that bill
 * id. The payer lookup reads the latest version by effective date.
 */
package kd.sit.hcsi.business.file;

import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.coordination.api.ext.CoordBizFieldFilterGenerator;
import kd.hr.hbp.business.coordination.api.ext.CoordBizOldMatcher;
import kd.hr.hbp.business.coordination.model.CoordBizContext;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SinSurFileCoordServiceHelper {

    private static final HRBaseServiceHelper SINSUR_FILE = HRBaseServiceHelper.create("hcsi_sinsurfile");

    public static DynamicObject getWelfarepayerFromExistsSinSurFile(long employeeId) {
        List<DynamicObject> last = SinsurFileServiceHelper.getLastBsedSinSurFile(
                SINSUR_FILE.load(new QFilter("employee.id", "=", employeeId)).toArray(new DynamicObject[0]), null);
        // Returns null when the employee has no file row at all.
        return last.isEmpty() ? null : (DynamicObject) last.get(0).get("welfarepayer");
    }

    public static Map<String, List<DynamicObject>> matchExistBizObject(DynamicObject verifBill, List<String> entityList,
            CoordBizOldMatcher matcher) {
        // The same filter is applied to every entity in the list, so each must have employee.id
        // and welfarepayer.id fields; the matcher then narrows the loaded rows against the bill.
        QFilter filter = new QFilter("employee.id", "=", verifBill.getLong("employeev.boid"))
                .and("welfarepayer.id", "=", verifBill.getLong("welfarepayer_r31.id"));
        Map<String, List<DynamicObject>> result = new HashMap<>(entityList.size());
        for (String entity : entityList) {
            result.put(entity, matcher.match(HRBaseServiceHelper.create(entity).load(filter).toArray(new DynamicObject[0]), verifBill));
        }
        return result;
    }

    // 匹配到档案则新增版本，否则新增档案
    public static Map<String, Object> saveBizObject(DynamicObject verifBill, CoordBizContext context) {
        List<DynamicObject> matched = matchExistBizObject(verifBill, Collections.singletonList("hcsi_sinsurfile"), context.getMatcher())
                .get("hcsi_sinsurfile");
        DynamicObject file = SINSUR_FILE.generateEmptyDynamicObject();
        // The employee reference row carries only the id.
        file.set("employee", new DynamicObject(null, Collections.singletonMap("id", verifBill.getLong("employeev.boid"))));
        file.set("welfarepayer", verifBill.get("welfarepayer_r31"));
        file.set("bsed", verifBill.get("effectdate"));
        // revoke finds the versions to delete through this bill id.
        file.set("verifbill", verifBill.getLong("id"));
        SINSUR_FILE.saveOne(file);
        // Set after saveOne so that an unmatched file can take the id the save gave it as its own
        // boid; with a match, the first matched row's boid is reused.
        file.set("boid", matched.isEmpty() ? file.get("id") : matched.get(0).get("boid"));
        return ImmutableMap.of("success", true, "data", file);
    }

    public static Map<String, Object> revoke(DynamicObject verifBill) {
        int count = SINSUR_FILE.deleteByFilter(new QFilter("verifbill", "=", verifBill.getLong("id")));
        return ImmutableMap.of("success", true, "message", count + " file version(s) revoked.");
    }

    public static Map<String, List<QFilter>> matchFilesForField(List<String> fullFieldKeys, Long orgId, String ctrlStrategy,
            Map<String, List<QFilter>> result, CoordBizFieldFilterGenerator generator) {
        // Writes into and returns the caller's map; for a repeated key, the last generated filters
        // win.
        fullFieldKeys.forEach(key -> result.put(key, generator.generate(key, orgId, ctrlStrategy)));
        return result;
    }
}

/* Platform stand-in: employee-coordination service type, with its defaults. */
package kd.hr.hbp.business.coordination.api;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.coordination.api.ext.CoordBizFieldFilterGenerator;
import kd.hr.hbp.business.coordination.api.ext.CoordBizOldMatcher;
import kd.hr.hbp.business.coordination.model.CoordBizContext;

public interface EmployeeCoordBizService {

    Map<String, List<DynamicObject>> matchExistBizObject(DynamicObject verifBill, List<String> entityList);

    Map<String, List<DynamicObject>> matchExistBizObjectProp(DynamicObject verifBill, Map<String, List<String>> keepOldFieldMap);

    Map<String, Object> saveBizObject(DynamicObject verifBill);

    Map<String, Object> beforeGenerate(List<DynamicObject> chgRecords);

    Map<String, Object> revokeValidate(Long chgRecordId);

    Map<String, List<QFilter>> matchFilesForField(List<String> fullFieldKeys, Long orgId, String ctrlStrategy);

    String bizObjectNumber();

    String sceneNumber();

    String coordAppId();

    String coordCloudId();

    CoordBizOldMatcher defaultMatcher();

    default CoordBizOldMatcher newMatcher(DynamicObject verifBill) {
        return defaultMatcher();
    }

    default CoordBizContext newBizContext(DynamicObject verifBill) {
        return new CoordBizContext(verifBill, newMatcher(verifBill));
    }

    default CoordBizFieldFilterGenerator newFieldFilterGenerator() {
        return null;
    }
}

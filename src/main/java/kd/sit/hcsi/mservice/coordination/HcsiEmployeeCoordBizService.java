/*
 * Carries out the insurance-file side of employee coordination for the hcsi_sinsurfile entity
 * under scene hpdi_empcoordination. Matching, saving, revoking and field-filter building are
 * delegated to SinSurFileCoordServiceHelper, while this class adjusts the verification bill and
 * logs the matched ids. The validation hooks before generation and revoke always report success.
 * defaultMatcher picks the last file for a bill only when the candidates are insurance-file
 * objects.
 */
package kd.sit.hcsi.mservice.coordination;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.coordination.api.EmployeeCoordBizService;
import kd.hr.hbp.business.coordination.api.ext.CoordBizFieldFilterGenerator;
import kd.hr.hbp.business.coordination.api.ext.CoordBizOldMatcher;
import kd.hr.hbp.business.coordination.model.CoordBizContext;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sit.hcsi.business.file.SinSurFileCoordServiceHelper;
import kd.sit.hcsi.business.file.SinsurFileServiceHelper;

import org.apache.commons.lang3.Validate;

/**
 * @description：人员信息核定单模型对应实现
 */
public class HcsiEmployeeCoordBizService implements EmployeeCoordBizService {

    private static final Log LOGGER = LogFactory.getLog(HcsiEmployeeCoordBizService.class);

    @Override
    public Map<String, List<DynamicObject>> matchExistBizObject(DynamicObject verifBill,
            List<String> entityList) {
        // Each entity is mapped to a null field list, meaning no fields are kept old, and then the
        // property-based matcher is reused.
        Map<String, List<String>> propsOfEntity = Maps.newHashMapWithExpectedSize(entityList.size());
        for (String entityNumber : entityList) {
            propsOfEntity.put(entityNumber, null);
        }
        return matchExistBizObjectProp(verifBill, propsOfEntity);
    }

    @Override
    public Map<String, List<DynamicObject>> matchExistBizObjectProp(DynamicObject verifBill,
            Map<String, List<String>> keepOldFieldMap) {
        // Validate.notNull throws a NullPointerException carrying this message when the bill is
        // null. keepOldFieldMap itself is not checked.
        Validate.notNull(verifBill, ResManager.loadKDString("核定单信息不能为空。",
                "HsasEmployeeCoordBizService_1", "swc-hsas-mservice"));
        long verifBillId = verifBill.getLong("id");
        long employeeId = verifBill.getLong("employeev.boid");
        long welfarePayerId = verifBill.getLong("welfarepayer_r31.id");
        LOGGER.info("[coord][verifBillId={}] matchExistBizObject begin, welfarePayerId={}",
                verifBillId, welfarePayerId);
        // Only the hcsi_sinsurfile entry is consulted. When it keeps welfarepayer, the payer from
        // the employee's existing file overwrites welfarepayer_r31 before matching, so matching
        // sees that payer while the earlier log shows the original one.
        List<String> keepOldFields = keepOldFieldMap.get("hcsi_sinsurfile");
        if (keepOldFields != null && keepOldFields.contains("welfarepayer")) {
            DynamicObject welfarePayer =
                    SinSurFileCoordServiceHelper.getWelfarepayerFromExistsSinSurFile(employeeId);
            if (welfarePayer != null) {
                LOGGER.info("[coord][verifBillId={}] matchExistBizObject begin, "
                                + " welfarePayerId={}, newWelfarePayerId={}", verifBillId, welfarePayerId,
                        welfarePayer.getLong("id"));
                verifBill.set("welfarepayer_r31", welfarePayer);
            }
        }
        // 执行匹配回填
        CoordBizOldMatcher matcher = newMatcher(verifBill);
        // Matching covers every key of keepOldFieldMap, not only hcsi_sinsurfile.
        Map<String, List<DynamicObject>> result = SinSurFileCoordServiceHelper
                .matchExistBizObject(verifBill, new ArrayList<>(keepOldFieldMap.keySet()), matcher);
        Map<String, List<Long>> logResult = new HashMap<>(16);
        // Only ids are logged, and entities with a null or empty match list are left out of the
        // log map.
        result.forEach((key, dataList) -> {
            if (CollectionUtils.isEmpty(dataList)) {
                return;
            }
            logResult.put(key,
                    dataList.stream().map(item -> item.getLong("id")).collect(Collectors.toList()));
        });
        LOGGER.info("[coord][verifBillId={}] matchExistBizObject result = {}", verifBillId, logResult);
        return result;
    }

    @Override
    public Map<String, Object> saveBizObject(DynamicObject verifBill) {
        // Bills in group "9990_S" are revoked instead of saved, and no business context is built
        // for them.
        if("9990_S".equals(verifBill.getString("group"))){
            return SinSurFileCoordServiceHelper.revoke(verifBill);
        }
        CoordBizContext context = newBizContext(verifBill);
        return SinSurFileCoordServiceHelper.saveBizObject(verifBill, context);
    }

    @Override
    public Map<String, Object> beforeGenerate(List<DynamicObject> chgRecords) {
        // Generation is never blocked here, because this map always reports success.
        Map<String, Object> result = new HashMap<>(16);
        result.put("success", true);
        return result;
    }

    @Override
    public Map<String, Object> revokeValidate(Long chgRecordId) {
        // Revoke validation also always succeeds and does not look at the record id.
        Map<String, Object> result = new HashMap<>(16);
        result.put("success", true);
        return result;
    }

    /**
     * 匹配字段对应的过滤条件
     *
     * @param fullFieldKeys 实体.字段标识
     * @param orgId 业务组织Id
     * @param ctrlStrategy 管控策略
     */
    @Override
    public Map<String, List<QFilter>> matchFilesForField(
            List<String> fullFieldKeys, Long orgId, String ctrlStrategy) {
        // An empty map sized to the key count is handed to the helper together with the generator.
        Map<String, List<QFilter>> result = new HashMap<>(fullFieldKeys.size());

        CoordBizFieldFilterGenerator fieldFilterGenerator = newFieldFilterGenerator();
        // newFieldFilterGenerator may yield null, in which case the library's default generator is
        // used.
        if (fieldFilterGenerator == null) {
            fieldFilterGenerator = CoordBizFieldFilterGenerator.Default.DEFAULT;
        }

        return SinSurFileCoordServiceHelper.matchFilesForField(fullFieldKeys, orgId, ctrlStrategy, result,
                fieldFilterGenerator);
    }

    @Override
    public String bizObjectNumber() {
        // This is the same entity key that matchExistBizObjectProp reads keep-old fields for and
        // that defaultMatcher compares against.
        return "hcsi_sinsurfile";
    }

    @Override
    public String sceneNumber() {
        return "hpdi_empcoordination";
    }

    @Override
    public String coordAppId() {
        return "hpdi";
    }

    @Override
    public String coordCloudId() {
        return "swc";
    }

    @Override
    public CoordBizOldMatcher defaultMatcher() {
        return new CoordBizOldMatcher() {
            /**
             * @param objects 对象的动态实体
             * @param verifBill 当前核定的DynamicObject
             */
            @Override
            public List<DynamicObject> match(DynamicObject[] objects, DynamicObject verifBill) {
                // Only the first element's entity type is inspected. If it is hcsi_sinsurfile, the
                // whole array is passed on.
                if (objects != null && objects.length > 0) {
                    DynamicObject dynamicObject = objects[0];
                    String name = dynamicObject.getDataEntityType().getName();
                    if (HRStringUtils.equals(name, "hcsi_sinsurfile")) {
                        return SinsurFileServiceHelper.getLastBsedSinSurFile(objects, verifBill);
                    }
                }
                // A null or empty array, or one of another entity type, yields a new empty mutable
                // list.
                return new ArrayList<>(10);
            }

        };
    }
}

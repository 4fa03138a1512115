/*
 * Exposes calculation-result operations as a service whose methods take and return loosely typed
 * maps. Most methods unpack the map, cast its values, and delegate to CalResultPushHelper,
 * KDSocInsuranceSdkHelper or SocialInsuranceCalService. Failures are turned into ApiResult maps,
 * or into a success/message/data map for audit. The push-to-salary method validates its inputs in
 * a fixed order before pushing anything. That order is the id count, then the withhold fields,
 * then the payroll group, and the first failure is returned at once. It then asks the push helper
 * which rows may be pushed, and only those rows are sent.
 */
package kd.sit.hcsi.mservice.calresult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.hcsi.business.cal.errInfo.CalApiResultErrInfoEnum;
import kd.sit.hcsi.business.cal.service.SocialInsuranceCalService;
import kd.sit.hcsi.business.push.CalResultPushHelper;
import kd.sit.hcsi.business.sdk.KDSocInsuranceSdkHelper;
import kd.sit.hcsi.common.enums.SocialOperationEnum;
import kd.sit.hcsi.mservice.api.calresult.ICalResultService;
import kd.sit.sitbp.business.coderule.CodeRuleHelper;
import kd.sit.sitbp.common.util.SITStringUtils;

public class CalResultService implements ICalResultService {

    private static final Log log = LogFactory.getLog(CalResultService.class);
    /**
     * Matches four digits, a hyphen and a two-digit month from 01 to 12. Month seven must be
     * written 07, and month 13 or a single-digit month fails.
     */
    private static Pattern pattern = Pattern.compile("^\\d{4}-(0[1-9]|1[0-2])$");

    public CalResultService(){}

    @Override
    public List<Map<String, Object>> getCalPersonByIds(List<Long> ids) {
        return CalResultPushHelper.getCalPersonByIds(ids);
    }

    @Override
    public void updateLog(String type, List<Long> list, Map<Long, String> map, Long logId){
        CalResultPushHelper.updateLog(type, list, map, logId);
    }

    @Override
    public Map<String, Object> auditOrUnauditSinsurTask(Map<String, Object> params) {
        // A null map gets a failure map of the same shape as a normal result: success false, a
        // message, and null data.
        if(params == null){
            Map<String, Object> result = new HashMap<>(16);
            result.put("success", false);
            result.put("message", "params is null");
            result.put("data", null);
            return result;
        }
        // The casts are unchecked and sit outside any try block. checkPermission is true only when
        // the value equals Integer 1, so a Boolean true or a Long 1 gives false.
        List<Long> sinSurTaskIds = (List<Long>)params.get("sinSurTaskIds");
        String operationKey = (String)params.get("operationKey");
        boolean checkPermission = Integer.valueOf(1).equals(params.get("checkPermission"));
        SocialOperationEnum socialOperationEnum = null;
        boolean isInvalid = false;
        // 兼容不合法操作
        try {
            // valueOf throws on a null or unknown key, and both cases are caught and marked
            // invalid instead of escaping.
            socialOperationEnum = SocialOperationEnum.valueOf(operationKey);
        }catch (Exception exception){
            isInvalid = true;
        }
        // Even a valid enum constant other than OP_AUDIT or OP_UNAUDIT is rejected here with the
        // same message.
        if(isInvalid || (SocialOperationEnum.OP_AUDIT != socialOperationEnum && SocialOperationEnum.OP_UNAUDIT != socialOperationEnum)){
            Map<String, Object> result = new HashMap<>(16);
            result.put("success", false);
            result.put("message", ResManager.loadKDString("操作类型不匹配，请调整为OP_AUDIT或OP_UNAUDIT", "SocialInsuranceCalService_18", "sit-hcsi-business",
                    new Object[0]));
            result.put("data", null);
            return result;
        }else{
            // 调用算果service
            SocialInsuranceCalService socialInsuranceCalService = new SocialInsuranceCalService();
            return socialInsuranceCalService.auditOrUnauditInSinsurTask(sinSurTaskIds, socialOperationEnum, checkPermission);
        }
    }

    @Override
    public Map<String, Object> updateSocInsurancePersonAndCal(Map<String, Object> params) {
        try {
            // 组装参数
            Long periodId = (Long) params.get("periodId");
            Collection<Long> insuredCompanyIds = (Collection<Long>) params.get("insuredCompanyIds");
            String calType = (String) params.get("calType");
            Map<String, Object> extendParams = (Map) params.get("extendParams");
            // 调用接口
            ApiResult apiResult =
                    KDSocInsuranceSdkHelper.updateSocInsurancePersonAndCal(periodId, insuredCompanyIds, calType, extendParams);
            return ApiResult.toMap(apiResult);
        } catch (Exception exception) {
            log.error("CalResultService.updateSocInsurancePersonAndCal, error info is :", exception);
            ApiResult apiResult = ApiResult.ex(exception);
            // Every exception gets the SYSTEM_ERROR code, so callers always receive a map and
            // never an exception.
            apiResult.setErrorCode(CalApiResultErrInfoEnum.SYSTEM_ERROR.getErrCode());
            return ApiResult.toMap(apiResult);
        }
    }

    @Override
    public Map<String, Object> updateSocInsuranceTaskAndCal(Map<String, Object> params) {
        try {
            // 调用接口
            ApiResult apiResult =
                    KDSocInsuranceSdkHelper.updateSocInsuranceTaskAndCal(params);
            // The whole params map goes to the SDK unvalidated, so any checks on it happen there.
            return ApiResult.toMap(apiResult);
        } catch (Exception exception) {
            log.error("CalResultService.updateSocInsuranceTaskAndCal, error info is :", exception);
            ApiResult apiResult = ApiResult.ex(exception);
            apiResult.setErrorCode(CalApiResultErrInfoEnum.SYSTEM_ERROR.getErrCode());
            return ApiResult.toMap(apiResult);
        }
    }

    @Override
    public Map<String, Object> pushSocInsuranceToSalary(Map<String, Object> params) {
        // apiResult is assigned either by the pushability check or in the catch block, so it is
        // always set before the final return.
        ApiResult apiResult;
        try{
            // 提取参数项
            Collection<Long> socInsurancePersonIds =
                    (Collection<Long>)params.get("socInsurancePersonIds");
            String pushType = (String)params.get("pushType");
            String entityNumber = (String)params.get("entityNumber");
            String withholdtype = (String)params.get("withholdtype");
            String withholddate = (String)params.get("withholddate");
            // After the casts, the id collection is replaced by a LinkedHashSet without nulls,
            // keeping first-seen order and dropping repeats. A null collection becomes an empty
            // list.
            Long payrollgroup = (Long)params.get("payrollgroup");
            // 入参预处理
            socInsurancePersonIds = socInsurancePersonIds == null ? Collections.emptyList() :
                    socInsurancePersonIds.stream().filter(Objects::nonNull).collect(Collectors.toCollection(LinkedHashSet::new));
            // 校验算果人员id的数量
            if(socInsurancePersonIds.size() > 10000){
                // The limit counts distinct non-null ids. For example, 10001 entries containing
                // one duplicate collapse to 10000 and pass.
                ApiResult failure = ApiResult.fail(CalApiResultErrInfoEnum.PUSH_ID_OF_CAL_PERSON_MORE_THAN_10000.getErrInfo());
                failure.setErrorCode(CalApiResultErrInfoEnum.PUSH_ID_OF_CAL_PERSON_MORE_THAN_10000.getErrCode());
                return ApiResult.toMap(failure);
            }
            // 推送类型为1时，校验扣款日期和扣款方式
            if(SITStringUtils.equals("1", pushType)){
                // These withhold checks run only when pushType is "1". For other push types,
                // withholddate and withholdtype pass through unchecked.
                if(SITStringUtils.isEmpty(withholddate)){
                    ApiResult failure = ApiResult.fail(CalApiResultErrInfoEnum.WITHHOLDDATE_DATA_ERR.getErrInfo());
                    failure.setErrorCode(CalApiResultErrInfoEnum.WITHHOLDDATE_DATA_ERR.getErrCode());
                    return ApiResult.toMap(failure);
                }
                // matches() needs the whole string to fit the pattern, so a value with a trailing
                // day part fails.
                Matcher matcher = pattern.matcher(withholddate);
                if(!matcher.matches()){
                    ApiResult failure = ApiResult.fail(CalApiResultErrInfoEnum.WITHHOLDDATE_DATA_ERR.getErrInfo());
                    failure.setErrorCode(CalApiResultErrInfoEnum.WITHHOLDDATE_DATA_ERR.getErrCode());
                    return ApiResult.toMap(failure);
                }
                // Only the withhold types "0", "1" and "2" are accepted.
                if(!SITStringUtils.equals(withholdtype, "0") && !SITStringUtils.equals(withholdtype, "1") && !SITStringUtils.equals(withholdtype, "2")){
                    ApiResult failure = ApiResult.fail(CalApiResultErrInfoEnum.WITHHOLDTYPE_DATA_ERR.getErrInfo());
                    failure.setErrorCode(CalApiResultErrInfoEnum.WITHHOLDTYPE_DATA_ERR.getErrCode());
                    return ApiResult.toMap(failure);
                }
            }
            // 校验薪资组是否存在
            if(payrollgroup != null){
                // The group must exist with status "C" and enable "1". A null payrollgroup skips
                // this check entirely.
                QFilter filter = new QFilter("status", "=", "C");
                filter.and("enable", "=", "1");
                filter.and("id", "=", payrollgroup);
                if(!HRBaseServiceHelper.create("hsas_payrollgrp").isExists(filter.toArray())){
                    ApiResult failure = ApiResult.fail(CalApiResultErrInfoEnum.PAY_ROLL_GROUP_INVALID.getErrInfo());
                    failure.setErrorCode(CalApiResultErrInfoEnum.PAY_ROLL_GROUP_INVALID.getErrCode());
                    return ApiResult.toMap(failure);
                }
            }
            // 查询可以被推送的人员信息
            List<DynamicObject> couldPushPersonDys = new ArrayList<>(socInsurancePersonIds.size());
            // couldPushPersonDys is an out-parameter that the helper fills with the pushable rows.
            // The ApiResult it returns is what this method returns even when a push happens.
            apiResult = CalResultPushHelper.checkPushedCalPersonDys(socInsurancePersonIds, pushType,
                    couldPushPersonDys, entityNumber);
            // With no pushable rows nothing is sent. Otherwise one task id is taken per row, in
            // row order and not deduplicated, and passed along with the rows themselves.
            if(couldPushPersonDys.size() > 0){
                // 获取任务id
                List<Long> socInsuranceTaskIds =
                        couldPushPersonDys.stream().map(couldPushPersonDy -> couldPushPersonDy.getLong("sinsurtask.id")).collect(Collectors.toList());
                // 调用接口
                KDSocInsuranceSdkHelper.pushSocInsuranceToSalary(socInsuranceTaskIds, couldPushPersonDys.toArray(new DynamicObject[0]), pushType, entityNumber,
                        withholdtype, withholddate, payrollgroup);
            }
    } catch (Exception exception) {
            log.error("CalResultService.pushSocInsuranceToSalary, error info is :", exception);
            // A non-null code-rule message becomes a CODE_RULE_GEN_ERROR failure, and any other
            // exception becomes SYSTEM_ERROR. Either one replaces the pushability result already
            // obtained.
            String codeRuleInfo = CodeRuleHelper.getCodeRuleExceptionInfo(exception);
            if (codeRuleInfo != null) {
                apiResult = ApiResult.fail(codeRuleInfo);
                apiResult.setErrorCode(CalApiResultErrInfoEnum.CODE_RULE_GEN_ERROR.getErrCode());
            } else {
                apiResult = ApiResult.ex(exception);
                apiResult.setErrorCode(CalApiResultErrInfoEnum.SYSTEM_ERROR.getErrCode());
            }
        }
        return ApiResult.toMap(apiResult);
    }

}

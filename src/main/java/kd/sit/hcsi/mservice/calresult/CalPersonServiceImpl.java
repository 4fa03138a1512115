/*
 * Serves lookups of social-insurance calculation-result person rows by delegating to
 * KDSocInsuranceSdkHelper. The plain query passes its arguments through unchanged. The file-id
 * variant first builds its own filter list and then makes the same SDK call. That list holds a
 * restriction on the file boid, an optional calstatus restriction, then the caller's filters.
 */
package kd.sit.hcsi.mservice.calresult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sdk.sit.hcsi.internal.spi.IHcsiCalPersonService;
import kd.sit.hcsi.business.sdk.KDSocInsuranceSdkHelper;

/**
 * @description：社保福利算果人员信息接口实现类
 */
public class CalPersonServiceImpl implements IHcsiCalPersonService {

    @Override
    public List<DynamicObject> getSocialInsuranceCalPersonInfos(String selectProperties, Collection<QFilter> filters, Date bizDate, String orderBy, int start, int limit) {
        // 直接调用SDK方法
        return KDSocInsuranceSdkHelper.getSocialInsuranceCalPersonInfos(selectProperties, filters, bizDate, orderBy, start, limit);
    }

    @Override
    public List<DynamicObject> getSocialInsuranceCalPersonInfosBySinsurfileBoId(String selectProperties, Collection<Long> sinsurfileBoIds,
            Date bizDate, Collection<QFilter> filters, String orderBy, int start, int limit, boolean isRemoveFailed) {
        // A null property string or a null or empty id collection returns an empty mutable list,
        // and no query runs.
        if(selectProperties == null || sinsurfileBoIds == null || sinsurfileBoIds.isEmpty()){
            return new ArrayList<>(0);
        }
        List<QFilter> currFilters = new ArrayList<>(10);
        QFilter fileFilter = new QFilter("sinsurfilev.boid", "in", sinsurfileBoIds);
        currFilters.add(fileFilter);
        if(isRemoveFailed){
            // With isRemoveFailed set, only rows whose calstatus is "0" or "2" are kept.
            QFilter statusFilter = new QFilter("calstatus", "in", new String[]{"0", "2"});
            currFilters.add(statusFilter);
        }else{
            // Without the status restriction, caller filters are required: null filters return an
            // empty list rather than querying by file ids alone.
            if(filters == null){
                return new ArrayList<>(0);
            }
        }
        // Caller filters are appended after the built filters, and all of them are combined in the
        // one SDK query.
        if(filters != null){
            currFilters.addAll(filters);
        }
        // 直接调用SDK方法
        return KDSocInsuranceSdkHelper.getSocialInsuranceCalPersonInfos(selectProperties, currFilters, bizDate, orderBy, start, limit);
    }
}

/*
 * Declares two paged cal-person queries returning DynamicObject rows with a select list, order-by
 * and start/limit: one by QFilters and a business date, one by file boids plus a boolean flag.
 */
package kd.sdk.sit.hcsi.internal.spi;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * @description：社保福利算果人员信息接口
 */
public interface IHcsiCalPersonService {

    List<DynamicObject> getSocialInsuranceCalPersonInfos(String selectProperties, Collection<QFilter> filters, Date bizDate, String orderBy, int start, int limit);

    List<DynamicObject> getSocialInsuranceCalPersonInfosBySinsurfileBoId(String selectProperties, Collection<Long> sinsurfileBoIds,
            Date bizDate, Collection<QFilter> filters, String orderBy, int start, int limit, boolean isRemoveFailed);
}

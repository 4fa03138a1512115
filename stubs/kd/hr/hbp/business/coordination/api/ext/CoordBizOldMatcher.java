/* Platform stand-in: matcher of existing business objects. */
package kd.hr.hbp.business.coordination.api.ext;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface CoordBizOldMatcher {

    List<DynamicObject> match(DynamicObject[] objects, DynamicObject verifBill);
}

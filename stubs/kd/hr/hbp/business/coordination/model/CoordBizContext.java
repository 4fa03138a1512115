/* Platform stand-in: coordination context: the verification bill and its matcher. */
package kd.hr.hbp.business.coordination.model;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.coordination.api.ext.CoordBizOldMatcher;

public class CoordBizContext {

    private final CoordBizOldMatcher matcher;

    public CoordBizContext(DynamicObject verifBill, CoordBizOldMatcher matcher) {
        this.matcher = matcher;
    }

    public CoordBizOldMatcher getMatcher() {
        return matcher;
    }
}

/* Platform stand-in: generator of filters for a coordination field. */
package kd.hr.hbp.business.coordination.api.ext;

import java.util.Arrays;
import java.util.List;

import kd.bos.orm.query.QFilter;

public interface CoordBizFieldFilterGenerator {

    List<QFilter> generate(String fullFieldKey, Long orgId, String ctrlStrategy);

    class Default implements CoordBizFieldFilterGenerator {

        public static final CoordBizFieldFilterGenerator DEFAULT = new Default();

        @Override
        public List<QFilter> generate(String fullFieldKey, Long orgId, String ctrlStrategy) {
            return Arrays.asList(new QFilter("useorg.id", "=", orgId), new QFilter("ctrlstrategy", "=", ctrlStrategy));
        }
    }
}

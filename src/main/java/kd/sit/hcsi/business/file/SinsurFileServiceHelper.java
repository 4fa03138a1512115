/*
 * Picks the latest version from a set of file rows.
 */
package kd.sit.hcsi.business.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class SinsurFileServiceHelper {

    // 取生效日期最晚的档案版本
    public static List<DynamicObject> getLastBsedSinSurFile(DynamicObject[] sinSurFiles, DynamicObject verifBill) {
        List<DynamicObject> result = new ArrayList<>(1);
        // Compares bsed as text from getString and gives an empty list when there are no rows;
        // verifBill is not read.
        Arrays.stream(sinSurFiles).max(Comparator.comparing(file -> file.getString("bsed"))).ifPresent(result::add);
        return result;
    }
}

/* Platform stand-in: string utilities, handing on to commons-lang3. */
package kd.sit.sitbp.common.util;

import org.apache.commons.lang3.StringUtils;

public class SITStringUtils extends StringUtils {
}

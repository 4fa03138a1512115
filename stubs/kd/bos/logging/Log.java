/* Platform stand-in: log, an slf4j logger. */
package kd.bos.logging;

import org.slf4j.Logger;

public interface Log extends Logger {
}

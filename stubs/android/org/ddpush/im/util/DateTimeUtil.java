// Stand-in for DDPush's org.ddpush.im.util.DateTimeUtil (not served by Maven Central here).
package org.ddpush.im.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil {
	public static String getCurDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}

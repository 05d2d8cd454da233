/*
 * Returns one hard-coded date-time string, identical on every call, never the current time.
 */
package time;

public class mysettime {
	public String getsettime(){
		String settime = "2015-02-13 17:00:00";
		return settime;
	}
}

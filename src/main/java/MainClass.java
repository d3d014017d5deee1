/*
 * Starts the output clock, creates the shared waiting list and the dispatcher, and runs the
 * dispatcher thread.
 */
import com.oocourse.elevator3.TimableOutput;

public class MainClass {
    public static void main(String[] args) {
        TimableOutput.initStartTimestamp();
        Waitinglist waitinglist = new Waitinglist();
        Input input = new Input(waitinglist);
        (new Thread(input)).start();
    }
}

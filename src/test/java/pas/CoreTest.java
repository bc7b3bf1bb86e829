package pas;

import java.util.ArrayList;
import java.util.List;

/** A core application whose message boxes are recorded and answered with the queued positions. */
public abstract class CoreTest {
    final pwdmgrapp_impl.App app = new pwdmgrapp_impl.App();
    final List<String> messages = new ArrayList<>();
    /** Button positions to answer, in turn; a dismissed box when none is left. */
    final List<Integer> answers = new ArrayList<>();

    CoreTest() {
        app.onMsgBox = new pwdmgrapp.TOnMsgBoxEvent() {
            @Override
            protected int Execute(String caption, String text, String b1, String b2, String b3, int flags) {
                messages.add(text);
                return answers.isEmpty() ? 0 : answers.remove(0);
            }
        };
    }
}

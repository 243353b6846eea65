package mvp;

/** What a presenter answers (each screen's contract extends it). */
public interface BaseView {
}

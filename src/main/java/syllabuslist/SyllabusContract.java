package syllabuslist;

/**
 * The syllabus list's presenter as its screen holds it: onDestroy ends further updates.
 */
public interface SyllabusContract {
    void onDestroy();
}

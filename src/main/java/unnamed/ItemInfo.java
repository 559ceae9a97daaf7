package unnamed;

/**
 * Plain data holder for a queued alert's id, value, texts, softkeys, timeout and progress; progress -1
 * means none.
 */
public final class ItemInfo
{

  public String title, label;
  public boolean asTextBlock;
  public int value, id;
  public int timeout, rightKey, leftKey;
  public int progress;
  public Object tag;

  public ItemInfo(int id, int value) {
    this.asTextBlock = false;
    this.progress = -1;

    this.id = id;
    this.value = value;
  }

  /**
   * True only for a progress value from 0 to 100 inclusive.
   */
  public final boolean isProgressInRange() {
    return this.progress <= 100 && this.progress >= 0;
  }

  public final void setKeys(int leftKey, int rightKey) {
    this.leftKey = leftKey;
    this.rightKey = rightKey;
  }

  public final void setTexts(String title, String text) {
    this.title = title;
    this.label = text;
  }
}

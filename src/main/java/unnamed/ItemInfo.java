package unnamed;

/**
 * Plain data holder for an item's size, texts, anchor point and progress; progress -1 means none.
 */
public final class ItemInfo
{

  public String title, label;
  public boolean enabled;
  public int height, width;
  public int state, anchorY, anchorX;
  public int progress;
  public Object tag;

  public ItemInfo(int width, int height) {
    this.enabled = false;
    this.progress = -1;

    this.width = width;
    this.height = height;
  }

  /**
   * True only for a progress value from 0 to 100 inclusive.
   */
  public final boolean isProgressInRange() {
    return this.progress <= 100 && this.progress >= 0;
  }

  public final void setAnchor(int x, int y) {
    anchorX = x;
    anchorY = y;
  }

  public final void setTexts(String title, String text) {
    this.title = title;
    this.label = text;
  }
}

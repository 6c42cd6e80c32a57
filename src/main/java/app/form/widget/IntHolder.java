/*
 * A serializable mutable int box; BaseWidget keeps one as its indent holder.
 */
package app.form.widget;

import java.io.Serializable;

public class IntHolder implements Serializable {
  private int count;

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }
}

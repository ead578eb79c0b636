/**
 * Keeps game objects in a doubly linked list behind a fixed sentinel head node, which is never
 * counted in size. add pushes an unlinked node directly after the head, so the newest item
 * comes first when walking next links, and it rejects any node that still has a link. clear
 * removes head.next repeatedly, with each removal decrementing size, and then sets size to zero.
 */
public final class ObjectList {

    public ListNode head = null;
    public int size = 0;

    public ObjectList() {
        head = new ListNode(this);
    }

    public final void add(ListNode node) {

        if (node.prev != null || node.next != null) {
            throw new IllegalArgumentException("Argument has multiple elements");
        }

        /* Kiểm tra xem node có phải là một node độc lập hay không (prev và next đều rỗng).
         * Nếu không, ném ra một IllegalArgumentException.*/

        size++;

        node.next = head.next;

        // Cập nhật tham chiếu 'prev' của node tiếp theo để trỏ tới node hiện tại
        if (node.next != null)
           {node.next.prev = node;} // cập nhật tham chiếu ngược của node tiếp theo

          node.prev = head; // đặt 'prev' của node hiện tại là đầu danh sách
          head.next = node; // cập nhật tham chiếu tiếp theo từ đầu để trỏ tới node hiện tại

    }

    public final void clear() {

        while (this.head.next != null) {

            this.head.next.remove();

        }
        size = 0;

    }
}

/* Class ListNode: một nút trong danh sách liên kết đôi.
 ListNode được sử dụng trong đối tượng lớp ObjectList 
để quản lý các đối tượng game (như viên đạn, kẻ thù).
 Mỗi đối tượng game (ví dụ: Bullet,Enemy) có thể kế thừa
 ListNode để trở thành một nút (ListNode) trong danh sách liên kết.
 */
public class ListNode {

    /**
     * Both links are null exactly when the node is in no list; ObjectList.add relies on this
     * to reject a node that is already linked.
     */
    public ListNode prev = null;
    public ListNode next = null;
    /**
     * The list whose size counter remove decrements; it is set once, in the constructor.
     */
    private ObjectList owner = null;

    public ListNode(ObjectList owner) {
        this.owner = owner;
    }

    public final void remove() {

        // A node with both links null is not in any list, so it is rejected here before prev is
        // dereferenced.
        if (next == null && prev == null) {
            throw new IllegalArgumentException("List is Empty");
        }
        /* Kiểm tra xem node này có node phía sau hay không. */

        if (next != null) {
            /* Nếu node sau đang tồn tại, thì nối prev của nó trỏ đến prev của node hiện tại. */
            next.prev = this.prev;
        }
        /* Giảm kích thước danh sách đi một đơn vị.*/
        owner.size--;

        //Nối node trước đó (prev) trỏ đến node tiếp theo (next).
        prev.next = this.next;
        // Clearing both links returns the node to the unlinked state, so add will accept it
        // again.
        this.prev = null;
        this.next = null; // xóa node khỏi danh sách.
    }
}

<%@ page contentType="text/html; charset=UTF-8" %>
<script>
// Deletes the banner of the window's form, which then closes.
function deleteBanner() {
    if (confirm('DELETE?')) {
        location.href = 'ftrack?action=BannerController&service=DELETE&baid=' + document.forms[0].baid.value;
    }
}
</script>

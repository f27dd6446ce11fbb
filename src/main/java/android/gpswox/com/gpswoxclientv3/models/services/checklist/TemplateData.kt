/*
 * A checklist template: its id, name, type index and activity rows.
 */
package android.gpswox.com.gpswoxclientv3.models.services.checklist

data class TemplateData(val id: Int, val name: String, val type: Int, val templateData: List<Row>) {
    data class Row(val id: Int, val activity: String)
}

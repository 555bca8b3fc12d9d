/* Page functions the client calls through $wnd. */

/* Called by the overview once the services are switched on: asks the server for its totals again by clicking each
   tab's "Atualizar" link. */
function atualizarInformacoes() {
	jQuery('.tab-resumo a').filter(function () {
		return jQuery(this).text().indexOf('Atualizar') >= 0;
	}).each(function () {
		this.click();
	});
}
